/*
 * Handles mouse input on ExifPane's list of all tags. A double-click on a "name: value" entry asks
 * for comma-delimited tags, prefilled with that name, and passes them to BelvaBex.selectTags. A
 * popup trigger opens a menu to copy, export, add to user tabs or remove tags from the catalog.
 */
package belvabex;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.ListModel;

final class PaneMouseListener extends MouseAdapter {

	final ExifPane exifPane;

	PaneMouseListener(ExifPane exifPane) {

		this.exifPane = exifPane;
	}

	@Override
	public void mouseClicked(MouseEvent e) {

		if (e.getClickCount() == 2) {
			int index = exifPane.allList.locationToIndex(e.getPoint());
			// An empty list has no row to act on.
			if (index == -1) {
				return;
			}
			ListModel dlm = exifPane.allList.getModel();
			final String item = (String)dlm.getElementAt(index);
			// Entries without a colon are ignored. For "Make: Canon" the dialog is prefilled with
			// "Make".
			int colonPos = item.indexOf(':');
			if (colonPos == -1) {
				return;
			}
			String input = JOptionPane.showInputDialog(
				BelvaBex.mainFrame, "Enter comma-delimited tag(s)", item.substring(0, colonPos));
			// A null input means the dialog was cancelled.
			if (input != null) {
				BelvaBex.selectTags(input, true);
			}
		}
	}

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
			int index = exifPane.allList.locationToIndex(e.getPoint());
			if (index == -1) {
				return;
			}
			// Adds the clicked row to the selection instead of replacing it, which decides whether
			// Copy Value is offered.
			exifPane.allList.addSelectionInterval(index, index);
			JPopupMenu popupMenu = new JPopupMenu();
			ListModel dlm = exifPane.allList.getModel();
			final String item = (String)dlm.getElementAt(index);
			if (exifPane.allList.getSelectedIndices().length == 1) {
				popupMenu.add(new CopyValueAction(this, "Copy Value", item));
			}
			if (item.indexOf("Binary data") != -1) {
				popupMenu.add(new ExportTagDataAction(this, "Export Data", item));
			}
			for (int i = 0; i < exifPane.userLists.size(); i ++) {
				// User list i belongs to tab i + 1, since the first tab holds no user list.
				popupMenu.add(new AddToUserTabAction(this, "Add To Tab '" + exifPane.tabbedPane.getTitleAt(i + 1) + "'", i));
			}
			popupMenu.add(new AddToNewUserTabAction(this, "Add To New Tab"));

// remove items from catalog
			popupMenu.add(new RemoveFromCatalogTagsAction(this, "Remove From Catalog Tags"));
			popupMenu.show((JComponent)e.getSource(), e.getX(), e.getY());
		}
	}
}
