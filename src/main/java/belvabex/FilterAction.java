/*
 * Action that shows a modal Filters dialog holding a MainFilterPanel filled with the current
 * filter groups and offering OK, Reset and Cancel; an OptionPaneListener built with the dialog,
 * pane and panel handles the chosen button.
 */
package belvabex;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public class FilterAction extends AbstractAction {

    public FilterAction() {
        super("Filters...");
        putValue(MNEMONIC_KEY, KeyEvent.VK_F);
        // On Mac the accelerator is the platform menu shortcut key with F; elsewhere it is
        // Shift+Alt+F.
        if (BelvaBex.isMac()) {
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        } else {
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.SHIFT_MASK | KeyEvent.ALT_MASK));
        }
        putValue(SMALL_ICON, PhotoUtils.loadResourceIcon(this, "filter.png", ""));
        putValue(SHORT_DESCRIPTION, "Filters");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        MainFilterPanel primaryFilterPanel = new MainFilterPanel();
        primaryFilterPanel.setFilterGroups(BelvaBex.getFilterGroups());
        
        final String okString = "OK";
        final String resetString = "Reset";
        final String cancelString = "Cancel";

        Object[] options = {okString, resetString, cancelString};
        
        final JOptionPane filterPane = new JOptionPane(primaryFilterPanel,
            JOptionPane.PLAIN_MESSAGE,
            JOptionPane.DEFAULT_OPTION,
            null,
            options,
            options[0]); // Default to OK.
        
        // Built by hand rather than with JOptionPane.createDialog, so the option pane does not
        // close it; closing is left to the listener added below, which is given the dialog.
        final JDialog dialog = new JDialog(BelvaBex.mainFrame, "Filters", true);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.setContentPane(filterPane);
        filterPane.addPropertyChangeListener(new OptionPaneListener(dialog, filterPane, primaryFilterPanel));
        dialog.pack();
        dialog.setLocationRelativeTo(BelvaBex.mainFrame);
        // The dialog is modal, so this call blocks until it closes; that is why the listener is
        // attached before it.
        dialog.setVisible(true);
    }

}
