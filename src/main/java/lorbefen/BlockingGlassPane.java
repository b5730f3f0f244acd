/*
 * Glass pane that blocks input to its window while shown. It shows a wait cursor, is transparent,
 * and attaches the blocking mouse, key and input-verifier helpers. While visible it listens for
 * all key events in the application and consumes those that come from components in its own
 * window.
 */
package lorbefen;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import belvabex.BlockingInputVerifier;
import belvabex.BlockingKeyListener;
import belvabex.BlockingMouseListener;
import belvabex.BusyDisplay;

public class BlockingGlassPane extends JComponent implements AWTEventListener {
    
    private BusyDisplay painter;
    private Window parentWindow;
    
    public BlockingGlassPane() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        setOpaque(false);
        addMouseListener(new BlockingMouseListener());
        addKeyListener(new BlockingKeyListener());
        setInputVerifier(new BlockingInputVerifier());
    }
    
    public final void setPainter(BusyDisplay painter) {
        this.painter = painter;
    }
    
    @Override
    public void paint(Graphics graphics) {
        if (painter != null) {
        }
    }
    
    
    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            if (parentWindow == null) {
                // The owning window is looked up the first time the pane is shown and then cached,
                // so the pane must already sit in a window by then.
                parentWindow = SwingUtilities.windowForComponent(this);
            }
            Toolkit kit = Toolkit.getDefaultToolkit();
            // Registered before showing and removed on hide, so keys reach other windows again
            // once the pane is hidden.
            kit.addAWTEventListener(this, AWTEvent.KEY_EVENT_MASK);
            requestFocus();
            super.setVisible(visible);
        } else {
            Toolkit kit = Toolkit.getDefaultToolkit();
            kit.removeAWTEventListener(this);
            super.setVisible(visible);
        }
    }
    
    public void eventDispatched(AWTEvent event) {
        if (event instanceof KeyEvent) {
            Object source = event.getSource();
            if (source instanceof Component) {
                Component component = (Component) source;
                Window window = SwingUtilities.windowForComponent(component);
                // Only events from the pane's own window are consumed; key events in other windows
                // pass through.
                if (window == parentWindow) {
                    ((KeyEvent) event).consume();
                }
            }
        }
    }
}
