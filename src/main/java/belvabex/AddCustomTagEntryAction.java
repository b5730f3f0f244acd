/*
 * Adds a new entry under an existing tag node in the custom tag manager's tree. It opens a
 * CustomTagPanel prefilled with the node's tag. On OK it builds a CustomTagInfo from the entered
 * value and filters, appends it to the manager's tag-to-entries map and inserts a matching child
 * node, so the map and the tree stay in step.
 */
package belvabex;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

class AddCustomTagEntryAction extends AbstractAction {
	final CustomTagManagerPanel.RootPopup popup;
	final DefaultMutableTreeNode node;
	final CustomTagManagerPanel manager;

	AddCustomTagEntryAction(CustomTagManagerPanel.RootPopup popup, String s, CustomTagManagerPanel manager, DefaultMutableTreeNode node) {
		super(s);
		this.popup = popup;
		this.manager = manager;
		this.node = node;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// RootPopup offers this action only for nodes whose user object is a String, so this cast
		// holds for every tag node.
		String tag = (String)node.getUserObject();
		// show add dialog
		CustomTagPanel panel = new CustomTagPanel(tag, null);
		int result = JOptionPane.showConfirmDialog(popup.manager, panel,
				"Add Custom Tag", JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE);

		// The tag field in the dialog can be edited, but its value is ignored here: the entry
		// always goes under this node's tag.
		if (result == JOptionPane.OK_OPTION) {
			// make changes from dialog
			CustomTagInfo cti = new CustomTagInfo(panel.getTagValue(),
				panel.getFilters());
			
			// get returns null if the tag has no list, and the add would then throw.
			ArrayList<CustomTagInfo> ctis = popup.manager.customTags.get(tag);
			ctis.add(cti);
			
			((DefaultTreeModel)popup.manager.tree.getModel())
				.insertNodeInto(new DefaultMutableTreeNode(cti), node,
				node.getChildCount());
		}
	}
}
