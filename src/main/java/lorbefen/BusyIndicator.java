/*
 * Shows a busy spinner of twelve rounded spokes that a Swing Timer advances every 80 ms, wrapping
 * the frame counter at 12 and repainting. Painting checks that same timer, so the repaint after
 * stop leaves the component blank.
 */
package lorbefen;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * Spinning in-progress indicator: twelve spokes, the lit one moving round while it runs.
 */
public class BusyIndicator extends JComponent {

    private int frame;
    private final Timer timer = new Timer(80, e -> {
        frame = (frame + 1) % 12;
        repaint();
    });

    public final void start() {
        timer.start();
    }

    public final void stop() {
        timer.stop();
        repaint();
    }

    public final boolean isRunning() {
        return timer.isRunning();
    }

    @Override
    protected void paintComponent(Graphics graphics) {
        if (!timer.isRunning()) {
            return;
        }
        Graphics2D g = (Graphics2D) graphics.create();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        int size = Math.min(getWidth(), getHeight());
        g.translate(getWidth() / 2, getHeight() / 2);
        g.setStroke(new BasicStroke(Math.max(1, size / 12f), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        for (int i = 0; i < 12; i++) {
            // Age counts how many steps a spoke trails the lit one, and alpha drops 18 per step,
            // from 255 at age 0 to 57 at age 11. With frame 3, spoke 5 has age (3 - 5 + 12) % 12 =
            // 10.
            int age = (frame - i + 12) % 12;
            g.setColor(new Color(90, 90, 90, 255 - age * 18));
            g.drawLine(0, size / 5, 0, size / 2 - 2);
            g.rotate(Math.PI / 6);
        }
        g.dispose();
    }
}
