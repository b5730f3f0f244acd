package belvabex;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public class SetTagAction extends AbstractAction {

    public SetTagAction() {
        super("Tree Tags...");
        putValue(MNEMONIC_KEY, KeyEvent.VK_R);

        // Setup keyboard accelerator for platform
        if (BelvaBex.isMac()) {
            putValue(ACCELERATOR_KEY,
                KeyStroke.getKeyStroke(KeyEvent.VK_R,
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        } else {
            putValue(ACCELERATOR_KEY,
                KeyStroke.getKeyStroke(KeyEvent.VK_R,
                InputEvent.SHIFT_MASK | InputEvent.ALT_MASK));
        }

        // Add button icon and help/tooltip
        putValue(SMALL_ICON, PhotoUtils.loadResourceIcon(this, "tag.png", ""));
        putValue(SHORT_DESCRIPTION, "Tree Tags");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        PickerPanel picker = new PickerPanel("tags. These tags define the tree hierarchy.");
        picker.setItems(BelvaBex.knownTags);
        picker.setValue(BelvaBex.tagSpec, 10);

        // Show custom OK/Cancel dialog with named buttons
        Object[] options = { "Set Tags", "Cancel" };
        int result = JOptionPane.showOptionDialog(BelvaBex.mainFrame, picker,
            "Tree Tags", JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.PLAIN_MESSAGE, null, options, options[0]);
        // showOptionDialog returns 0 for "Set Tags", 1 for "Cancel" and -1 when the dialog is
        // closed. Only "Set Tags" applies the picker.
        if (result == 0) {
            new PickerPanelApplyTask(new JFrame[] { BelvaBex.mainFrame }, picker).start();
        }
    }
}
