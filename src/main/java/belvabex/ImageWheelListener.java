/*
 * Zooms the image in steps of 0.01 per wheel unit while the pointer is over the image, and starts
 * a timer that finishes the zoom once scrolling pauses.
 */
package belvabex;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.Timer;

final class ImageWheelListener implements MouseWheelListener {

    final ImagePanel panel;

    ImageWheelListener(ImagePanel panel) {
        this.panel = panel;
    }

    @Override
    public final void mouseWheelMoved(MouseWheelEvent e) {
        if (!panel.imageBounds.contains(e.getX(), e.getY())) {
            return;
        }
        if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
            if (panel.maxScale) {
                // At maximum scale a negative rotation is ignored; any other rotation leaves max
                // scale before the step is applied.
                if (e.getWheelRotation() < 0) {
                    return;
                }
                panel.leaveMaxScale();
            }
            if (panel.magnifyTimer == null) {
                panel.magnifyTimer = new Timer(500, new MagnifyTimerAction(this));
            }
            if (!panel.magnifyTimer.isRunning()) {
                panel.magnifyTimer.start();
            }
            panel.lastMagnify = System.currentTimeMillis();
            double oldScale = panel.scale;
            // Example: scale 1.05 with rotation 3 gives 1.02; scale 1.0 with rotation 3 stays
            // clamped at 1.0, so nothing changes and no repaint follows.
            panel.scale -= .01 * e.getWheelRotation();
            panel.scale = Math.max(1.0, panel.scale);
            if (oldScale != panel.scale) {
                panel.zooming = true;
                panel.repaint();
            }
        }
    }
}
