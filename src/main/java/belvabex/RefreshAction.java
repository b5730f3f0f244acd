/*
 * Action that rebuilds the tree by calling BelvaBex.runWithProgress with null and false. Only the
 * toolbar variant gets a B mnemonic, an accelerator, the refresh.png icon and a tooltip.
 */
package belvabex;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

public class RefreshAction extends AbstractAction {
    public RefreshAction(boolean toolbar) {
        super("Build Tree");
        if (toolbar) {
            putValue(MNEMONIC_KEY, KeyEvent.VK_B);
            // Mac binds the menu-shortcut modifier with B; other platforms bind Shift+Alt+B.
            if (BelvaBex.isMac()) {
                putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_B, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
            } else {
                putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_B, KeyEvent.SHIFT_MASK | KeyEvent.ALT_MASK));
            }
            this.putValue(SMALL_ICON, PhotoUtils.loadResourceIcon(this, "refresh.png", ""));
            putValue(SHORT_DESCRIPTION, "Build Tree");
        }
    }

    public void actionPerformed(ActionEvent e) {
        BelvaBex.runWithProgress(null, false);
    }
}
