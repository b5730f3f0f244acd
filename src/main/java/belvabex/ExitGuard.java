package belvabex;

import javax.swing.JOptionPane;

/**
 * Asks before quitting while a task or a catalog build is still running.
 */
final class ExitGuard {
    /**
     * @return true to keep the program open
     */
    static boolean vetoExit() {
        // With nothing running, exit goes ahead without asking.
        if (!ProgressTask.isAnyRunning() && !BelvaBex.scanning) return false;
        // No, or closing the dialog, keeps the program open.
        return JOptionPane.showConfirmDialog(BelvaBex.mainFrame, "A task is still running. Exit anyway?", "Exit",
                JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION;
    }
}
