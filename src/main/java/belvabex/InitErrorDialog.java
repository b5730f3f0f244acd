package belvabex;

import javax.swing.JOptionPane;

/**
 * Posted to the event thread by GraalHost when the init script fails.
 */
final class InitErrorDialog implements Runnable {

    @Override
    public final void run() {
        JOptionPane.showMessageDialog(BelvaBex.mainFrame, "Error running init script. Check syntax. See console for details: (CTRL+SHIFT+C)", "Error", JOptionPane.ERROR_MESSAGE);
    }
    
    
}
