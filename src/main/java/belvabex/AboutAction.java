package belvabex;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;

/**
 * Opens the About box, with an A mnemonic and the help.png icon.
 */
class AboutAction extends AbstractAction {
    /**
     * Label, mnemonic, icon and tooltip are set once here.
     */
    public AboutAction() {
        super("About");
        putValue(MNEMONIC_KEY, KeyEvent.VK_A);
        this.putValue(SMALL_ICON, PhotoUtils.loadResourceIcon(this, "help.png", ""));
        putValue(SHORT_DESCRIPTION, "About");
    }

    /**
     * Every trigger, whether the menu or the mnemonic, opens the same box.
     */
    public void actionPerformed(ActionEvent e) {
        BelvaBex.showAbout();
    }
}
