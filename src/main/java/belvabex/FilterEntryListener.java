package belvabex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener for filter entry actions.
 *
 * @see FilterEntry
 */

final class FilterEntryListener implements ActionListener {
	private FilterEntry entry;

	/**
	 * Creates a new instance of FilterEntryListener
	 *
	 * @param entry The parent FilterEntry
	 */
    FilterEntryListener(FilterEntry entry) {
		this.entry = entry;
	}
	
	@Override
	public final void actionPerformed(ActionEvent evt) {
		// All the work is delegated to FilterEntry with the entry this listener was built for.
		FilterEntry.removeEntry(entry);
	}
}
