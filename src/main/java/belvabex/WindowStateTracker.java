/*
 * Reacts to frame state changes by disabling the maximize and restore actions while the frame is
 * iconified, and by recording in BelvaBex.maximized whether it is maximized.
 */
package belvabex;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;

final class WindowStateTracker implements WindowStateListener {
    public final void windowStateChanged(WindowEvent event) {
        int oldState = event.getOldState();
        int newState = event.getNewState();
        // Bit 1 is the iconified state, bits 6 the maximized states
        if ((oldState & Frame.ICONIFIED) == 0 && (newState & Frame.ICONIFIED) != 0) {
            BelvaBex.maximizeAction.setEnabled(false);
            BelvaBex.restoreAction.setEnabled(false);
        } else if ((oldState & Frame.ICONIFIED) != 0 && (newState & Frame.ICONIFIED) == 0) {
            BelvaBex.maximizeAction.setEnabled(true);
            BelvaBex.restoreAction.setEnabled(true);
        }

        // Either maximized bit counts: going from 0 to MAXIMIZED_HORIZ (2), 2 & 6 is nonzero, so
        // maximized becomes true. Changes that don't cross this boundary leave the flag unchanged.
        if ((oldState & Frame.MAXIMIZED_BOTH) == 0 && (newState & Frame.MAXIMIZED_BOTH) != 0) {
            BelvaBex.maximized = true;
        } else if ((oldState & Frame.MAXIMIZED_BOTH) != 0 && (newState & Frame.MAXIMIZED_BOTH) == 0) {
            BelvaBex.maximized = false;
        }
    }
}
