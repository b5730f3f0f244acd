package belvabex;

import java.awt.BorderLayout;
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
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Edit and export custom tags.
 *
 * @see Filter
 */
public class CustomTagManagerPanel extends JPanel {
	JTree tree;
	HashMap<String, ArrayList<CustomTagInfo>> customTags;

	public final HashMap<String, ArrayList<CustomTagInfo>> getCustomTags() {
		return this.customTags;
	}

	public CustomTagManagerPanel() {
		super();
		setLayout(new BorderLayout(0, 0));
	
		// create a tree from the map of custom tags
		customTags = (HashMap<String, ArrayList<CustomTagInfo>>)BelvaBex.customTags.clone();
		Hashtable entriesByTag = new Hashtable();
		for (String tag: customTags.keySet()) {
			ArrayList<CustomTagInfo> filters = customTags.get(tag);
			ArrayList<CustomTagInfo> newFilters = new ArrayList<CustomTagInfo>();
			for (CustomTagInfo cti : filters) {
				try {
					// Each CustomTagInfo is cloned shallowly, so its filters list is still shared
					// with the global entry.
					newFilters.add((CustomTagInfo)cti.clone());
				} catch (CloneNotSupportedException e) {
					// An entry that cannot be cloned is dropped from the working copy.
					continue;
				}
			}
			// Replacing the value of an existing key while iterating keySet is allowed; it is not
			// a structural change.
			customTags.put(tag, newFilters);
			Object[] ctiArray = new Object[newFilters.size()];
			int index = 0;
			for (CustomTagInfo cti : newFilters)
				ctiArray[index++] = cti;
			// Sorted by value through CustomTagInfo.compareTo, so the tree shows children
			// alphabetically; the list itself keeps insertion order.
			Arrays.sort(ctiArray);
			entriesByTag.put(tag, ctiArray);
		}
		tree = new FixedPopupJTree(entriesByTag);
		CustomTagTreeScrollPane scrollPane = new CustomTagTreeScrollPane(this, tree);
		tree.addMouseListener(new TreeMouseListener(this));
		this.add(scrollPane, BorderLayout.CENTER);
		
		// toolbar at top
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.add(new AddAction(this));
		toolBar.add(new ImportAction(this));
		this.add(toolBar, BorderLayout.NORTH);
	}

	/**
	 * Edit a custom tag.
	 *
	 * @param selectedNode The node to edit.
	 */
	public final void editNode(final DefaultMutableTreeNode selectedNode) {
		// edit a tag
		String oldCustomTag = (String)((DefaultMutableTreeNode)selectedNode
			.getParent()).getUserObject();
		CustomTagInfo oldCustomTagInfo = (CustomTagInfo)selectedNode
			.getUserObject();
		
		// show the dialog
		CustomTagPanel panel = new CustomTagPanel(
			oldCustomTag, oldCustomTagInfo.value);
		panel.setFilters(oldCustomTagInfo.filters);
		int result = JOptionPane.showConfirmDialog(this, panel,
			"Custom Tag Filter", JOptionPane.OK_CANCEL_OPTION,
			JOptionPane.PLAIN_MESSAGE);

		// Three cases: same tag (edit in place), another existing tag (move the entry), or a new
		// tag name.
		if (result == JOptionPane.OK_OPTION) {
			// make changes from dialog
			if (customTags.containsKey(panel.getCustomTag())) {
				// tag already exists: may be editing children
				if (panel.getCustomTag().equals(oldCustomTag)) {
					// yup: update the child
					oldCustomTagInfo.value = panel.getTagValue();
					// The node still holds this object, so the tree needs no structural update
					// here.
					oldCustomTagInfo.filters = panel.getFilters();
				} else {
					// no: remove and re-add
					// remove from data structures
					String tag = (String)((DefaultMutableTreeNode)selectedNode
						.getParent()).getUserObject();
					customTags.get(tag).remove(oldCustomTagInfo);
					// remove from tree
					((DefaultTreeModel)tree.getModel()).removeNodeFromParent(
						selectedNode);
					// create new tag info
					CustomTagInfo cti = new CustomTagInfo(panel.getTagValue(),
						panel.getFilters());
					// add to data structure
					customTags.get(panel.getCustomTag()).add(cti);
					// add to tree
					Enumeration e = ((DefaultMutableTreeNode)tree.getModel()
						.getRoot()).children();
					while (e.hasMoreElements()) {
						DefaultMutableTreeNode n = (DefaultMutableTreeNode)e
							.nextElement();
						if (((String)n.getUserObject()).equals(
								panel.getCustomTag())) {
							((DefaultTreeModel)tree.getModel()).insertNodeInto(
								new DefaultMutableTreeNode(cti), n,
								n.getChildCount());
							// Only the first tag node whose name matches receives the moved entry.
							return;
						}
					}
				}
			} else {
				// no: remove from parent and add to tree
				// remove from data structure
				String tag = (String)((DefaultMutableTreeNode)selectedNode
					.getParent()).getUserObject();
				// The old tag stays in the map and tree even if this removal leaves its list
				// empty.
				customTags.get(tag).remove(oldCustomTagInfo);
		
				// remove from tree
				((DefaultTreeModel)tree.getModel()).removeNodeFromParent(
					selectedNode);
				
				// create new tag
				CustomTagInfo cti = new CustomTagInfo(panel.getTagValue(), panel
					.getFilters());
				ArrayList<CustomTagInfo> list = new ArrayList<CustomTagInfo>();
				list.add(cti);
				customTags.put(panel.getCustomTag(), list);
				// add a tag node holding the entry to the tree
				DefaultMutableTreeNode root = (DefaultMutableTreeNode)tree.getModel()
					.getRoot();
				DefaultMutableTreeNode tagNode = new DefaultMutableTreeNode(
					panel.getCustomTag());
				root.add(tagNode);
				tagNode.add(new DefaultMutableTreeNode(cti));
				((DefaultTreeModel)tree.getModel()).nodeStructureChanged(root);
			}
		}
	}

	/**
	 * Right-click menu of a tree node: a tag node offers Add, Export and Delete, a rule node Edit
	 * and Delete.
	 */
	static class RootPopup extends JPopupMenu {
		final CustomTagManagerPanel manager;

		RootPopup(CustomTagManagerPanel manager, DefaultMutableTreeNode node) {
			this.manager = manager;
			if (node.getUserObject() instanceof String) {
				add(new AddCustomTagEntryAction(this, "Add...", manager, node));
				add(new ExportCustomTagAction(this, "Export...", manager, node));
			} else {
				add(new EditCustomTagEntryAction(this, "Edit...", manager, node));
			}
			add(new DeleteCustomTagNodeAction(this, "Delete", manager, node));
		}
	}

	static class AddAction extends AbstractAction {
		final CustomTagManagerPanel manager;
	
		public AddAction(CustomTagManagerPanel manager) {
			super("Add Custom Tag...");
			this.manager = manager;

			// add a menu item mnemonic and an accelerator
			putValue(MNEMONIC_KEY, KeyEvent.VK_A);
			// On Mac the platform menu shortcut modifier is used for the accelerator.
			if (BelvaBex.isMac()) {
				putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_A,
													   Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
			} else {
				// non-mac accelerator
				putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_A,
													   KeyEvent.SHIFT_MASK | KeyEvent.ALT_MASK));
			}

			// toolbar item icon
			putValue(SMALL_ICON, PhotoUtils.loadResourceIcon(this,
														"add.png", ""));
			putValue(SHORT_DESCRIPTION, "Add Custom Tag");
		}

		/**
		 * Adds a tag to the Custom Tag Manager.
		 *
		 * @param e The ActionEvent.
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			// show add dialog
			CustomTagPanel panel = new CustomTagPanel(null, null);
			int result = JOptionPane.showConfirmDialog(manager, panel,
					"Add Custom Tag", JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.PLAIN_MESSAGE);

			if (result == JOptionPane.OK_OPTION) {
				// make changes from dialog
				if (manager.customTags.containsKey(panel.getCustomTag())) {
					// tag already exists: just add to it
					CustomTagInfo cti = new CustomTagInfo(panel.getTagValue(),
						panel.getFilters());
					ArrayList<CustomTagInfo> ctis = manager.customTags.get(
						panel.getCustomTag());
					ctis.add(cti);
					// add to tree model
					DefaultMutableTreeNode root = (DefaultMutableTreeNode)manager
						.tree.getModel().getRoot();
					Enumeration children = root.children();
					while (children.hasMoreElements()) {
						DefaultMutableTreeNode n = (DefaultMutableTreeNode)children
							.nextElement();
						// The tag node is found by its name string; the map and tree must hold the
						// same tag names for this lookup to succeed.
						if (((String)n.getUserObject()).equals(
								panel.getCustomTag())) {
							((DefaultTreeModel)manager.tree.getModel())
								.insertNodeInto(new DefaultMutableTreeNode(cti), n,
									n.getChildCount());
							return;
						}
					}
				} else {
					// no: add to data structure and tree
					CustomTagInfo cti = new CustomTagInfo(panel.getTagValue(),
						panel.getFilters());
					DefaultMutableTreeNode root = (DefaultMutableTreeNode)manager
						.tree.getModel().getRoot();
					// A new tag node gets its first child before the model is notified once for the
					// whole root.
					DefaultMutableTreeNode tagNode = new DefaultMutableTreeNode(
						panel.getCustomTag());
					root.add(tagNode);
					tagNode.add(new DefaultMutableTreeNode(cti));
					// add to tree model
					((DefaultTreeModel)manager.tree.getModel()).nodeStructureChanged(
						root);
					// add to data structure
					ArrayList<CustomTagInfo> list = new ArrayList<CustomTagInfo>();
					list.add(cti);
					manager.customTags.put(panel.getCustomTag(), list);
				}
			}
		}
	}

	static class ImportAction extends AbstractAction {
		final CustomTagManagerPanel manager;

		public ImportAction(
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
}
