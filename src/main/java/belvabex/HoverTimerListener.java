/*
 * Runs on each hover-timer tick and triggers the button's hover handling only while the pointer is
 * on it, no popup is showing and no progress task runs.
 */
package belvabex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class HoverTimerListener implements ActionListener {

    private ImageButton button;

    HoverTimerListener(ImageButton button) {
        this.button = button;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        if (button.in && !ImageButton.popupVisible && !ProgressTask.isAnyRunning()) {
            button.handleHover();
        }
    }
}
