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
  String lastString;

  public EvaluateAction() {
    super("Evaluate JS");
    putValue(Action.MNEMONIC_KEY, KeyEvent.VK_E);
    putValue(ACCELERATOR_KEY,
             KeyStroke.getKeyStroke(KeyEvent.VK_E,
                                    InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
  }

  public void actionPerformed(ActionEvent e) {
    final JTextField field = new JTextField(70);
    field.addMouseListener(new ContextMenuMouseListener());
    // The last accepted script is offered again. A cancelled entry is not remembered.
    if (lastString != null)
      field.setText(lastString);
    // Overriding selectInitialValue puts focus in the text field rather than on the OK button.
    JOptionPane dialog = new JOptionPane(field, JOptionPane.QUESTION_MESSAGE,
                                         JOptionPane.OK_CANCEL_OPTION) {
      public void selectInitialValue() {
        field.requestFocusInWindow();
      }
    };
    JDialog jdialog = dialog.createDialog(BelvaBex.mainFrame, "Enter JS");
    jdialog.pack();
    jdialog.setLocationRelativeTo(BelvaBex.mainFrame);
    jdialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    jdialog.setVisible(true);
    Object selVal = dialog.getValue();
    // getValue is null or a non-OK value when the dialog is closed or cancelled, and then no
    // script runs.
    if (selVal != null && selVal.equals(JOptionPane.OK_OPTION)) {
      lastString = field.getText();
      BelvaBex.invokeScript(field.getText());
    }
  }
}
