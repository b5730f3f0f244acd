package belvabex;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

class CustomTagManagerPanel$ImportAction extends AbstractAction {
	final CustomTagManagerPanel manager;

	public CustomTagManagerPanel$ImportAction(
			CustomTagManagerPanel manager) {
		super("Import Custom Tag...");
		this.manager = manager;

		// add a menu item mnemonic and an accelerator
		putValue(MNEMONIC_KEY, KeyEvent.VK_I);
		if (BelvaBex.isMac()) {
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_I,
												   Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		} else {
			// non-mac accelerator
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_I,
												   KeyEvent.SHIFT_MASK | KeyEvent.ALT_MASK));
		}

		// toolbar item icon
		putValue(SMALL_ICON, PhotoUtils.loadResourceIcon(this,
													"folder.png", ""));
		putValue(SHORT_DESCRIPTION, "Import Custom Tag");
	}

	/**
	 * Import a custom tag from a file.
	 *
	 * @param e The ActionEvent.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// show filechooser
		File location;
		// Nothing happens if the file chooser is cancelled.
		if ((location = BelvaBex.chooseSettingsFile(
				BelvaBex.existingFile(AppPrefs.getInstance()
				.getDefaultCustomTagDir()),
				false, null, 0, manager)) != null) {
			// Cache this location for import next time
			BelvaBex.setCustomTagDir(location);
	
			// read the location
			ObjectInputStream in = null;
			try {
				in = new ObjectInputStream(
						new FileInputStream(location)) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc)
							throws IOException, ClassNotFoundException {
						// Every class named in the stream is checked before it is resolved, so
						// only belvabex, java.lang and java.util types and primitive arrays can
						// be loaded from the file.
						if (!isImportableClass(desc.getName())) {
							throw new InvalidClassException(desc.getName(),
									"Unexpected class in custom tag file");
						}
						return super.resolveClass(desc);
					}
				};
				HashMap<String, ArrayList<CustomTagInfo>>
						imported = (HashMap<String,
							ArrayList<CustomTagInfo>>)in.readObject();
				for (String key : imported.keySet()) {
					// first, ensure we're not overwriting another tag, before any is added
					if (manager.customTags.containsKey(key)) {
						JOptionPane.showMessageDialog(manager,
								"Delete existing tag before import.",
								"Tag " + key + " Exists", JOptionPane
								.ERROR_MESSAGE);
						return;
					}
				}
				for (String key : imported.keySet()) {
					// now add it to the map
					manager.customTags.put(key, imported.get(key));
					// add node to tree
					DefaultMutableTreeNode root
						= (DefaultMutableTreeNode)manager.tree.getModel().
						getRoot();
					DefaultMutableTreeNode tagNode
						= new DefaultMutableTreeNode(key);
					root.add(tagNode);
					// add subnodes
					for (CustomTagInfo filter : imported.get(key)) {
						tagNode.add(new DefaultMutableTreeNode(filter));
					}
					((DefaultTreeModel)manager.tree.getModel())
						.nodeStructureChanged(root);
				}
			} catch (Exception x) {
				x.printStackTrace();
				PhotoUtils.showError(x, "Invalid file.");
			} finally {
				// Runs on success, on error and on the early return for a clashing tag.
				PhotoUtils.closeQuietly(in);
			}
		}
	}

	/**
	 * Whether a class may appear in an imported custom tag file.
	 */
	private static boolean isImportableClass(String name) {
		// Array names look like "[[Ljava.lang.String;": leading brackets are stripped, then "L"
		// and ";" are removed to get the element class.
		String type = name;
		if (type.startsWith("[")) {
			type = type.replaceFirst("^\\[+", "");
			// One letter left means a primitive element type such as "[I".
			if (type.length() == 1)
				return true; // array of primitives
			if (type.startsWith("L") && type.endsWith(";"))
				type = type.substring(1, type.length() - 1);
		}
		int dot = type.lastIndexOf('.');
		// A class in the default package has an empty package and is rejected.
		String pkg = dot < 0 ? "" : type.substring(0, dot);
		// Subpackages are allowed only under belvabex; java.lang and java.util must match
		// exactly.
		return pkg.equals("belvabex") || pkg.startsWith("belvabex.")
				|| pkg.equals("java.lang") || pkg.equals("java.util");
	}
}
