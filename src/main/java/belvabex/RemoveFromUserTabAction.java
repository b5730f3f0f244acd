/*
 * Removes the tag names selected in a user tab's list from that tab's set, then refreshes all user
 * tabs.
 */
package belvabex;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RemoveFromUserTabAction extends AbstractAction {
	final ListMouseListener listener;

	RemoveFromUserTabAction(ListMouseListener listMouseListener, String label) {
		super(label);
		this.listener = listMouseListener;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The names keep the colon to match the stored entries; a name that is not present is left
		// alone by remove.
		for (String tag : ExifPane.selectedTagNames(this.listener.list, true)) {
			this.listener.exifPane.combinedUserTags.get(this.listener.tabName).remove(tag);
		}
		ExifPane.refreshUserLists(this.listener.exifPane, this.listener.exifPane.allData);
	}
}
