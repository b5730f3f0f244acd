package belvabex;

import javax.swing.JOptionPane;

/**
 * error dialog shown when the init script fails
 */
final class ScriptInitErrorDialog implements Runnable {

    /**
     * Runs through EventQueue.invokeLater, so the dialog is shown on the event dispatch thread.
     */
    @Override
    public final void run() {
        JOptionPane.showMessageDialog(BelvaBex.mainFrame, "Error running init script. Check syntax. See console for details: (CTRL+SHIFT+C)", "Error", JOptionPane.ERROR_MESSAGE);
    }
}
