package belvabex;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

class CustomTagManagerPanel$AddAction extends AbstractAction {
	final CustomTagManagerPanel manager;
	
	public CustomTagManagerPanel$AddAction(CustomTagManagerPanel manager) {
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
