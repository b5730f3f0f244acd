/*
 * Fires on the magnify timer and, once more than 200 ms have passed since the last wheel step,
 * ends any pending zoom by refitting the image, repainting and telling the script, then stops the
 * timer.
 */
package belvabex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MagnifyTimerAction implements ActionListener {

    private ImageWheelListener owner;

    MagnifyTimerAction(ImageWheelListener owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        if (System.currentTimeMillis() - owner.panel.lastMagnify
                > 200) {
            if (owner.panel.zooming) {
                owner.panel.zooming = false;
                owner.panel.handleImageToFit();
                owner.panel.repaint();
                owner.panel.tryMethod("onImageZoomed");
            }
            owner.panel.magnifyTimer.stop();
        }
    }
}
