/*
 * Builds the right-click menu for a user tab's tag list. The menu offers copy for a single
 * selection, export for binary entries, removal from this tab, and adding to each other user tab
 * or to a new one. Each action receives this listener and reads the list, tab name and ExifPane
 * from its fields.
 */
package belvabex;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPopupMenu;

final class ListMouseListener extends MouseAdapter {

	final JList list;
	final String tabName;
	final ExifPane exifPane;

	ListMouseListener(ExifPane exifPane, JList list, String tabName) {

		this.exifPane = exifPane;
		this.list = list;
		this.tabName = tabName;
	}

	/**
	 * Popup triggers are checked on both press and release because platforms differ on which event
	 * carries the trigger.
	 */
	@Override
	public void mousePressed(MouseEvent e) {

		showPopupMenu(e);
	}

	@Override
	public void mouseReleased(MouseEvent e) {

		showPopupMenu(e);
	}

	private void showPopupMenu(MouseEvent e) {

		if (e.isPopupTrigger()) {
			int index = list.locationToIndex(e.getPoint());
			// An empty list has no row to act on.
			if (index == -1) {
				return;
			}
			// The clicked row is added to the selection instead of replacing it, so a multi-row
			// selection survives and Copy Value is then left out.
			list.addSelectionInterval(index, index);
			JPopupMenu popupMenu = new JPopupMenu();
			final String item = (String)list.getModel().getElementAt(index);
			if (list.getSelectedIndices().length == 1) {
				popupMenu.add(new CopyTagValueAction(this, "Copy Value", item));
			}
			if (item.indexOf("Binary data") != -1) {
				popupMenu.add(new UserTabExportTagDataAction(this, "Export Data", item));
			}
			popupMenu.add(new RemoveFromUserTabAction(this, "Remove From Tab '" + tabName + "'"));
			for (Iterator it = exifPane.combinedUserTags.keySet().iterator(); it.hasNext();) {
				final String tabKey = (String)it.next();
				// The current tab is skipped: with tabs A and B, a menu opened from A offers only
				// B.
				if (!tabKey.equals(tabName)) {
					popupMenu.add(new CopyToUserTabAction(this, "Add To Tab '" + tabKey + "'", tabKey));
				}
			}
			popupMenu.add(new CopyToNewUserTabAction(this, "Add To New Tab"));
			popupMenu.show((JComponent)e.getSource(), e.getX(), e.getY());
		}
	}
}
