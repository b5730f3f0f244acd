/*
 * Turns each window-closing event on the frame into a call to BelvaBex.exitApp.
 */
package belvabex;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseHandler extends WindowAdapter {
    public final void windowClosing(WindowEvent event) {
        BelvaBex.exitApp();
    }
}
