/*
 * Asks the user for a line of text over the main frame and stores it in the caller's one-element
 * array, which holds null if the dialog is cancelled.
 */
package belvabex;

import javax.swing.JOptionPane;

final class InputDialogTask implements Runnable {

    private String[] result;
    private String message;

    InputDialogTask(String[] result, String message) {
        this.result = result;
        this.message = message;
    }

    @Override
    public final void run() {
        result[0] = JOptionPane.showInputDialog(BelvaBex.mainFrame, message,
                "JavaScript Request", JOptionPane.QUESTION_MESSAGE);
    }
}
