/*
 * Deletes a tag node or one of its entry nodes from the custom tag manager after a yes/no
 * confirmation, removing it from both the manager's map and the tree model. A String user object
 * marks a whole tag, which is removed together with its entries. A CustomTagInfo marks a single
 * entry, which is removed from its parent tag's list.
 */
package belvabex;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

class DeleteCustomTagNodeAction extends AbstractAction {
	final CustomTagManagerPanel.RootPopup popup;
	final DefaultMutableTreeNode node;
	final CustomTagManagerPanel manager;

	DeleteCustomTagNodeAction(CustomTagManagerPanel.RootPopup popup, String s, CustomTagManagerPanel manager, DefaultMutableTreeNode node) {
		super(s);
		this.popup = popup;
		this.manager = manager;
		this.node = node;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object o = node.getUserObject();
		String s = null;
		// The prompt wording uses the same user object test that later picks what to remove.
		if (o instanceof String)
			s = "custom tag?";
		else
			s = "custom tag filter?";
		int result = JOptionPane.showConfirmDialog(popup.manager,
			"Are you sure you want to delete this " + s,
			"Custom Tag Filter", JOptionPane.YES_NO_OPTION);
		if (result == JOptionPane.YES_OPTION) {
			String tag;
			if (o instanceof CustomTagInfo) {
				// removing a filter
				tag = (String)((DefaultMutableTreeNode)node.getParent())
					.getUserObject();
				// CustomTagInfo does not override equals, so this removes by identity; it works
				// because the tree node and the list hold the same instance.
				popup.manager.customTags.get(tag).remove(o);
			} else {
				// removing a tag
				tag = (String)node.getUserObject();
				popup.manager.customTags.remove(tag);
			}
			// remove from tree
			((DefaultTreeModel)popup.manager.tree.getModel())
				.removeNodeFromParent(node);
		}
	}
}
