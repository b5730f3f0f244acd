/*
 * Copies the tag names selected in one user tab's list into the tab titled tabName, leaving out
 * names it already holds, then refreshes all user tabs.
 */
package belvabex;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CopyToUserTabAction extends AbstractAction {
	final String tabName;
	final ListMouseListener listener;

	CopyToUserTabAction(ListMouseListener listMouseListener, String label, String tabName) {
		super(label);
		this.listener = listMouseListener;
		this.tabName = tabName;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		for (String tag : ExifPane.selectedTagNames(this.listener.list, true)) {
			// Entries carry the colon, for example "ISO:", as selectedTagNames gives with true.
			if (!this.listener.exifPane.combinedUserTags.get(this.tabName).contains(tag)) {
				this.listener.exifPane.combinedUserTags.get(this.tabName).add(tag);
			}
		}
		ExifPane.refreshUserLists(this.listener.exifPane, this.listener.exifPane.allData);
	}
}
