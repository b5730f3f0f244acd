package belvabex;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

final class BoundsSyncListener implements ComponentListener {
    public final void componentResized(ComponentEvent event) {
        if (!BelvaBex.frame.getBounds().equals(BelvaBex.frame.getMaximizedBounds())) {
            BelvaBex.restoreBounds.setBounds(BelvaBex.frame.getBounds());
        }
    }

    public final void componentMoved(ComponentEvent event) {
        if (!BelvaBex.frame.getBounds().equals(BelvaBex.frame.getMaximizedBounds())) {
            BelvaBex.restoreBounds.setBounds(BelvaBex.frame.getBounds());
        }
    }

    public final void componentShown(ComponentEvent event) {
    }

    public final void componentHidden(ComponentEvent event) {
    }
}
