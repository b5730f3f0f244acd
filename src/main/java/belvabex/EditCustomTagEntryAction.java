/*
 * Popup menu action that hands its tree node to the popup's manager for editing when chosen. The
 * menu text comes from the caller.
 */
package belvabex;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.tree.DefaultMutableTreeNode;

class EditCustomTagEntryAction extends AbstractAction {
	final CustomTagManagerPanel.RootPopup popup;
	final DefaultMutableTreeNode node;
	final CustomTagManagerPanel manager;

	EditCustomTagEntryAction(CustomTagManagerPanel.RootPopup popup, String s, CustomTagManagerPanel manager, DefaultMutableTreeNode node) {
		// The string becomes the action's name, which is the menu item's text.
		super(s);
		this.popup = popup;
		this.manager = manager;
		this.node = node;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// This node is a filter entry, edited as a double-click does.
		popup.manager.editNode(node);
	}
}
