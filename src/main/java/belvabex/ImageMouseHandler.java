package belvabex;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

/** Outside event listener class to manage panning and zooming. */
final class ImageMouseHandler implements MouseMotionListener {
    private ImagePanel panel;
    
    ImageMouseHandler(ImagePanel imagePanel) {
        this.panel = imagePanel;
    }

    /**
     * Drag a zoomed image on the screen.
     *
     * @param e Mouse drag event.
     */
    @Override
    public final void mouseDragged(MouseEvent e) {
        // Dragging applies only while zoomed, meaning scale is not exactly 1.0.
        if (panel.scale != 1.0) {
            // The first drag event records the start point and cancels zooming. Later events move
            // only the end point.
            if (!panel.dragging) {
                if (panel.zooming) {
                    panel.zooming = false;
                }
                panel.dragging = true;
                panel.startDragPoint.setLocation(e.getX(), e.getY());
            }
            // Constantly update the ending drag point:
            panel.endDragPoint.setLocation(e.getX(), e.getY());

            // Paint the updated frame while in drag mode:
            panel.repaint();
        }
    }

    /** {@inheritDoc} */
    @Override
    public final void mouseMoved(MouseEvent e) {
        // Keep track of mouse location for repaint:
        panel.locX = e.getX();
        panel.locY = e.getY();

        // Keep percentages up-to-date:
        panel.imageBounds.setBounds(panel.imageX, panel.imageY, panel.scaledWidth, panel.scaledHeight);

        // Outside the image, the percentages and last point keep their previous values. A
        // zero-size image never contains the point, so the divisions below never divide by zero.
        if (panel.imageBounds.contains(panel.locX, panel.locY)) {
            // Translate mouse points to image space:
            int x1 = panel.locX - panel.imageX;
            int y1 = panel.locY - panel.imageY;
            // The result lies in [0, 1) because contains excludes the right and bottom edges.
            // Example: imageX 100, scaledWidth 400, mouse x 300 gives percentX 0.5.
            panel.percentX = (double) x1 / (double) panel.scaledWidth;
            panel.percentY = (double) y1 / (double) panel.scaledHeight;

            // Keep track of the last mouse point:
            if (panel.lastMousePoint == null) {
                // Created on the first move inside the image, then reused.
                panel.lastMousePoint = new Point();
            }
            panel.lastMousePoint.setLocation(panel.locX, panel.locY);
        }
    }
}
