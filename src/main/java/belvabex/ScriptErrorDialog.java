package belvabex;

import javax.swing.JOptionPane;

/**
 * Shows the init-script error dialog, and is posted to the Swing event queue by the script host
 * when loading fails.
 */
final class ScriptErrorDialog implements Runnable {
    @Override public final void run(){

        JOptionPane.showMessageDialog(BelvaBex.mainFrame,  "Error running init script. Check syntax. See console for details: (CTRL+SHIFT+C)", "Error", JOptionPane.ERROR_MESSAGE);
    
    }
}
