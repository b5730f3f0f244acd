/*
 * Shows the given component in a modal OK/Cancel question dialog over the main frame and reports
 * the choice to the callback, passing true only when OK was pressed.
 */
package belvabex;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

final class ConfirmDialogTask implements Runnable {

    private JComponent content;
    private RequestCallback callback;

    ConfirmDialogTask(JComponent content, RequestCallback callback) {
        this.content = content;
        this.callback = callback;
    }

    @Override
    public final void run() {
        JOptionPane pane = new JOptionPane(content, JOptionPane.QUESTION_MESSAGE,
                JOptionPane.OK_CANCEL_OPTION);
        JDialog dialog = pane.createDialog(BelvaBex.mainFrame, "Swing Request");
        dialog.pack();
        dialog.setLocationRelativeTo(BelvaBex.mainFrame);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.setVisible(true);
        // setVisible blocks until the modal dialog closes; closing the window without pressing a
        // button leaves a value that does not equal OK_OPTION, which counts as cancel.
        Object selectedValue = pane.getValue();
        if ((selectedValue != null)
                && (selectedValue.equals(JOptionPane.OK_OPTION))) {
            callback.execute(true);
        } else {
            callback.execute(false);
        }
    }
}
