package belvabex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Runs the entry's filter each time the attached control fires an action.
 */
final class FilterActionListener implements ActionListener {

    private FilterEntry entry;

    FilterActionListener(FilterEntry entry) {
        this.entry = entry;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        entry.runFilter();
    }
}
