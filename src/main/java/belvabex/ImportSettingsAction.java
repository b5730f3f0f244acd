/*
 * Action that lets the user pick a settings file, stores the file's folder as the settings
 * directory and loads the file by starting an OpenSettingsTask on the main frame.
 */
package belvabex;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

class ImportSettingsAction extends AbstractAction
    {

    public ImportSettingsAction()
        {
        super("Import Settings...");
        putValue(MNEMONIC_KEY, KeyEvent.VK_I);
        // Mac binds menu-shortcut+I; other platforms bind Shift+Alt+I.
        if (BelvaBex.isMac())
            {
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_I, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
            } else
            {
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_I, KeyEvent.SHIFT_MASK | KeyEvent.ALT_MASK));
            }
        }

    public void actionPerformed(ActionEvent e)
        {
        // When the chooser returns null, no file was picked and nothing is imported.
        File inFile = BelvaBex.chooseSettingsFile(BelvaBex.existingFile(AppPrefs.getInstance().getDefaultSettingsDir()), false, "", 1, BelvaBex.mainFrame);
        if (inFile != null)
            {
            // The parent folder is stored here, not the file itself.
            BelvaBex.setSettingsDir(inFile.getParentFile());
            new OpenSettingsTask(new JFrame[]{BelvaBex.mainFrame}, inFile).start();
            }
        }
    }
