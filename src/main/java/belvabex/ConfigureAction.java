/*
 * Menu or toolbar action that opens the preferences through BelvaBex.showPreferences, with a P
 * mnemonic, the config.png icon and a Preferences tooltip.
 */
package belvabex;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;

class ConfigureAction extends AbstractAction {
    public ConfigureAction() {
        super("Preferences...");
        putValue(MNEMONIC_KEY, KeyEvent.VK_P);
        this.putValue(SMALL_ICON, PhotoUtils.loadResourceIcon(this, "config.png", ""));
        putValue(SHORT_DESCRIPTION, "Preferences");
    }

    public void actionPerformed(ActionEvent e) {
        BelvaBex.showPreferences();
    }
}
