/*
 * Swing action that asks for a line of script text and passes it to BelvaBex.invokeScript, keeping
 * the last accepted text to fill the field next time.
 */
package belvabex;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class EvaluateAction extends AbstractAction {
  String lastScript;

  public EvaluateAction() {
    super("Evaluate JS");
    putValue(Action.MNEMONIC_KEY, KeyEvent.VK_E);
    // Bound to Ctrl+Shift+E.
    putValue(ACCELERATOR_KEY,
             KeyStroke.getKeyStroke(KeyEvent.VK_E,
                                    InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
  }

  public void actionPerformed(ActionEvent e) {
    final JTextField field = new JTextField(70);
    field.addMouseListener(new ContextMenuMouseListener());
    if (lastScript != null)
      field.setText(lastScript);
    JOptionPane pane = new JOptionPane(field, JOptionPane.QUESTION_MESSAGE,
                                         JOptionPane.OK_CANCEL_OPTION) {
      // Gives focus to the text field instead of a button when the dialog opens.
      public void selectInitialValue() {
        field.requestFocusInWindow();
      }
    };
    JDialog dialog = pane.createDialog(BelvaBex.mainFrame, "Enter JS");
    dialog.pack();
    dialog.setLocationRelativeTo(BelvaBex.mainFrame);
    dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    dialog.setVisible(true);
    Object selVal = pane.getValue();
    // The value is null when the dialog is closed; the boxed OK_OPTION equals the Integer returned
    // by OK, so only OK runs the script and updates lastScript.
    if (selVal != null && selVal.equals(JOptionPane.OK_OPTION)) {
      lastScript = field.getText();
      BelvaBex.invokeScript(field.getText());
    }
  }
}
