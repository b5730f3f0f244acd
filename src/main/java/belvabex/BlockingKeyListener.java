package belvabex;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Swallows every key event that reaches a blocking glass pane.
 */
public class BlockingKeyListener extends KeyAdapter {
    /**
     * All three key event kinds are consumed; leaving one out lets that kind through.
     */
    @Override
    public void keyPressed(KeyEvent e) {
        e.consume();
    }

    @Override
    public void keyReleased(KeyEvent e) {
        e.consume();
    }

    @Override
    public void keyTyped(KeyEvent e) {
        e.consume();
    }
}
