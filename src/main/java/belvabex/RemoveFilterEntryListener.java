package belvabex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Removes the filter row each time the entry's "-" button fires.
 *
 * @see FilterEntry
 */

final class RemoveFilterEntryListener implements ActionListener {
	private FilterEntry entry;

	/**
	 * Creates a new instance of RemoveFilterEntryListener
	 *
	 * @param entry The parent FilterEntry
	 */
    RemoveFilterEntryListener(FilterEntry entry) {
		// The entry is fixed at construction, so every firing removes this same row.
		this.entry = entry;
	}
	
	@Override
	public final void actionPerformed(ActionEvent evt) {
		// All the work is delegated to FilterEntry with the entry this listener was built for.
		FilterEntry.removeEntry(entry);
	}
}
