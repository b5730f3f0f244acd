package belvabex;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Swallows every mouse event that reaches a blocking glass pane.
 */
public class BlockingMouseListener extends MouseAdapter {
    /**
     * Only press, release and click are consumed; motion, drag and wheel events pass untouched.
     */
    @Override
    public void mousePressed(MouseEvent e) {
        e.consume();
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        e.consume();
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        e.consume();
    }
}
