/*
 * Builds a new user tab from the tag names selected in the main ExifTool list, after asking for
 * its title, then refills every user tab from the last shown data.
 */
package belvabex;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JList;
import javax.swing.JOptionPane;

class AddToNewUserTabAction extends AbstractAction {
	final PaneMouseListener listener;

	AddToNewUserTabAction(PaneMouseListener paneMouseListener, String label) {
		super(label);
		this.listener = paneMouseListener;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The default title numbers the tab one past the existing user tabs, so two tabs give
		// "User 3"; a cancelled dialog yields null and is ignored, as an empty title is.
		String name = JOptionPane.showInputDialog(BelvaBex.mainFrame, "Enter tab name",
		"User " + (this.listener.exifPane.combinedUserTags.size() + 1));
		if ((name != null) && (name.length() > 0)) {
			ArrayList<String> tags = ExifPane.selectedTagNames(this.listener.exifPane.allList, true);
			ArrayList<String> newList = new ArrayList<String>();
			for (String tag : tags) {
				newList.add(tag);
			}

			JList newJList = new JList();
			ExifPane.addUserTab(this.listener.exifPane, newJList, name);
			this.listener.exifPane.userLists.add(newJList);

			// The map entry must exist before the refresh, because updateUserLists looks up each
			// tab's names by that tab's title.
			this.listener.exifPane.combinedUserTags.put(name, newList);

			ExifPane.refreshUserLists(this.listener.exifPane, this.listener.exifPane.allData);
		}
	}
}
