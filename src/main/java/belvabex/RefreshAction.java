package belvabex;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

public class RefreshAction extends AbstractAction {
    public RefreshAction(boolean toolbar) {
        super("Build Tree");
        // Only the toolbar variant gets a mnemonic, shortcut, icon and tooltip.
        if (toolbar) {
            putValue(MNEMONIC_KEY, KeyEvent.VK_B);
            // Command+B on Mac, Shift+Alt+B elsewhere.
            if (BelvaBex.isMac()) {
                putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_B, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
            } else {
                putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_B, KeyEvent.SHIFT_MASK | KeyEvent.ALT_MASK));
            }
            ImageIcon icon = PhotoUtils.loadResourceIcon(this, "refresh.png", "");
            this.putValue(SMALL_ICON, icon);
            putValue(SHORT_DESCRIPTION, "Build Tree");
        }
    }

    public void actionPerformed(ActionEvent e) {
        // The cast fixes which buildTree overload a null argument binds to.
        BelvaBex.runWithProgress((Runnable) null, false);
    }
}
