/*
 * Adds the tag names selected in the main list to an existing user tab, leaving out names it
 * already holds, then refreshes all user tabs.
 */
package belvabex;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class AddToUserTabAction extends AbstractAction {
	/**
	 * This is the position among the user tabs; the tab index is one higher because tab 0 holds
	 * the ExifTool list.
	 */
	final int index;
	final PaneMouseListener listener;

	AddToUserTabAction(PaneMouseListener paneMouseListener, String label, int i) {
		super(label);
		this.listener = paneMouseListener;
		this.index = i;
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		// The names keep their colon, for example "ISO:", to match the stored entries.
		for (String tag : ExifPane.selectedTagNames(this.listener.exifPane.allList, true)) {
			if (!this.listener.exifPane.combinedUserTags.get(this.listener.exifPane.tabbedPane.
			getTitleAt(index + 1)).contains(tag)) {
				this.listener.exifPane.combinedUserTags.get(this.listener.exifPane.tabbedPane.getTitleAt(index + 1)).add(tag);
			}
		}
		ExifPane.refreshUserLists(this.listener.exifPane, this.listener.exifPane.allData);
	}
}
