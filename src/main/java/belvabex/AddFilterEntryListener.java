package belvabex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Adds a new filter row each time the entry's "+" button fires.
 */
final class AddFilterEntryListener implements ActionListener {

    private FilterEntry entry;

    /**
     * Bound to one entry for its lifetime; every click passes that same entry to addEntry.
     */
    AddFilterEntryListener(FilterEntry entry) {
        this.entry = entry;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        FilterEntry.addEntry(entry);
    }
}
