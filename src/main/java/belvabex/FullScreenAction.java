/*
 * Action that toggles full-screen mode for the main frame through BelvaBex.toggleFullScreen. Its
 * accelerator is menu-shortcut+S on Mac and Shift+Alt+S elsewhere, and it has no mnemonic or icon.
 */
package belvabex;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

public class FullScreenAction extends AbstractAction {

    public FullScreenAction() {
        super("Toggle Full Screen");
        if (BelvaBex.isMac()) {
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        } else {
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.SHIFT_MASK | KeyEvent.ALT_MASK));
        }
    }

    public void actionPerformed(ActionEvent e) {
        BelvaBex.toggleFullScreen(BelvaBex.mainFrame);
    }
}
