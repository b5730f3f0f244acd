package belvabex;

import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;

final class WindowStateTracker implements WindowStateListener {
    public final void windowStateChanged(WindowEvent event) {
        int oldState = event.getOldState();
        int newState = event.getNewState();
        // Bit 1 is the iconified state, bits 6 the maximized states
        if ((oldState & 1) == 0 && (newState & 1) != 0) {
            BelvaBex.maximizeAction.setEnabled(false);
            BelvaBex.restoreAction.setEnabled(false);
        } else if ((oldState & 1) != 0 && (newState & 1) == 0) {
            BelvaBex.maximizeAction.setEnabled(true);
            BelvaBex.restoreAction.setEnabled(true);
        }

        if ((oldState & 6) == 0 && (newState & 6) != 0) {
            BelvaBex.maximized = true;
        } else if ((oldState & 6) != 0 && (newState & 6) == 0) {
            BelvaBex.maximized = false;
        }
    }
}
