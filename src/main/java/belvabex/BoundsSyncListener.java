/*
 * Keeps BelvaBex.frameBounds in step with the main frame whenever it is moved or resized. It skips
 * any moment when the frame exactly fills the maximum window bounds, so a maximized size never
 * overwrites the remembered normal bounds.
 */
package belvabex;

import java.awt.GraphicsEnvironment;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

final class BoundsSyncListener implements ComponentListener {
    public final void componentResized(ComponentEvent event) {
        if (!BelvaBex.mainFrame.getBounds().equals(GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds())) {
            BelvaBex.frameBounds.setBounds(BelvaBex.mainFrame.getBounds());
        }
    }

    public final void componentMoved(ComponentEvent event) {
        if (!BelvaBex.mainFrame.getBounds().equals(GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds())) {
            BelvaBex.frameBounds.setBounds(BelvaBex.mainFrame.getBounds());
        }
    }

    public final void componentShown(ComponentEvent event) {
    }

    public final void componentHidden(ComponentEvent event) {
    }
}
