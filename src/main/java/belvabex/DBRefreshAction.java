/*
 * Action that rebuilds the tree from the catalog by calling BelvaBex.runWithTasks with null and
 * false. The toolbar flag decides whether it also gets a mnemonic, an accelerator, an icon and a
 * tooltip.
 */
package belvabex;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

public class DBRefreshAction extends AbstractAction {
    public DBRefreshAction(boolean toolbar) {
        super("Build Tree from Catalog");
        // With toolbar false only the name is set, so the action has no mnemonic, accelerator,
        // icon or tooltip.
        if (toolbar) {
            putValue(MNEMONIC_KEY, KeyEvent.VK_D);
            // Mac binds the platform menu-shortcut modifier with D; other systems bind
            // Shift+Alt+D.
            if (BelvaBex.isMac()) {
                putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_D, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
            } else {
                putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.SHIFT_MASK | KeyEvent.ALT_MASK));
            }
            this.putValue(SMALL_ICON, PhotoUtils.loadResourceIcon(this, "dbrefresh.png", ""));
            putValue(SHORT_DESCRIPTION, "Build Tree from Catalog");
        }
    }

    public void actionPerformed(ActionEvent e) {
        BelvaBex.runWithTasks(null, false);
    }
}
