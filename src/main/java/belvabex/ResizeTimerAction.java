/*
 * Runs on the resize timer; once more than 500 ms have passed since the last resize it refits the
 * image, notifies the script, repaints and stops the timer.
 */
package belvabex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ResizeTimerAction implements ActionListener {

    private ImagePanel panel;

    ResizeTimerAction(ImagePanel panel) {
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        if (System.currentTimeMillis() - panel.lastResize > 500) {
            panel.handleImageToFit();
            panel.tryMethod("onImageResized");
            panel.repaint();
            panel.resizeTimer.stop();
        }
    }
}
