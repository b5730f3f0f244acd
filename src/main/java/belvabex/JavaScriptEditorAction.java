/*
 * Action that opens a modal JavaScript editor dialog filled with the script stored in AppPrefs. A
 * MapDialogListener is registered on the option pane to respond to the OK, Clear Map and Cancel
 * choices.
 */
package belvabex;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

class JavaScriptEditorAction extends AbstractAction {

    public JavaScriptEditorAction() {
        super("Script Editor");
        putValue(MNEMONIC_KEY, KeyEvent.VK_J);
        // Unlike the other actions, this one uses the same accelerator, Ctrl+Shift+J, on every
        // platform.
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_J, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
    }

    public void actionPerformed(ActionEvent e) {
        final JDialog jd = new JDialog(BelvaBex.mainFrame, "JavaScript", true);
        String[] options = new String[]{"OK", "Clear Map", "Cancel"};

        JSPanel jsp = new JSPanel(jd);
        jsp.setText(AppPrefs.getInstance().getJs());
        final JOptionPane jop =
                new JOptionPane(jsp,
                JOptionPane.PLAIN_MESSAGE,
                JOptionPane.DEFAULT_OPTION,
                null,
                options,
                options[0]);
        jd.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        jd.setContentPane(jop);
        // The listener must be added before setVisible, because showing a modal dialog blocks
        // until the dialog closes.
        jop.addPropertyChangeListener(new MapDialogListener(jd, jop, jsp));
        jd.pack();
        jd.setLocationRelativeTo(BelvaBex.mainFrame);
        jd.setVisible(true);
    }
}
