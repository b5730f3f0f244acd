package belvabex;

import javax.swing.JOptionPane;

/**
 * Error dialog for a failed init script, posted to the event thread from initEngine.
 */
final class ScriptErrorRunnable
implements Runnable
{
    @Override
    public final void run()
    {
        JOptionPane.showMessageDialog( BelvaBex.mainFrame,
            "Error running init script. Check syntax. See console for details: (CTRL+SHIFT+C)",
            "Error", JOptionPane.ERROR_MESSAGE );
    }
}
