/*
 * Shows an ExifTreeTask failure message in a dialog, queued via invokeLater so Swing runs it on
 * the EDT.
 */
package belvabex;

import javax.swing.JOptionPane;

final class ErrorDialogTask implements Runnable {
    private String message;

    ErrorDialogTask(final String message) {
        this.message = message;
    }

    @Override
    public final void run() {
        JOptionPane.showMessageDialog(BelvaBex.mainFrame, "Error building tree. See console for more details (CTRL+SHIFT+C).\n" + message);
    }
}
