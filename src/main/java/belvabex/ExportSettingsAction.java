/*
 * Action that asks for a target file, copies the current window state into the AppPrefs singleton
 * and then writes those preferences to that file.
 */
package belvabex;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

class ExportSettingsAction extends AbstractAction
    {

    public ExportSettingsAction()
        {
        super("Export Settings...");
        putValue(MNEMONIC_KEY, KeyEvent.VK_P);
        if (BelvaBex.isMac())
            {
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_P, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
            } else
            {
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.SHIFT_MASK | KeyEvent.ALT_MASK));
            }
        }

    public void actionPerformed(ActionEvent e)
        {
        // The chooser starts in the default settings directory as resolved by existingFile. A null
        // result skips everything below, so nothing is saved.
        File outFile= BelvaBex.chooseSettingsFile(BelvaBex.existingFile(AppPrefs.getInstance().getDefaultSettingsDir()), true, "", 1, BelvaBex.mainFrame);

        if (outFile != null)
            {
            BelvaBex.setSettingsDir(outFile);
            AppPrefs prefs = AppPrefs.getInstance();
            // Combined user tags, toolbar orientation and the selected EXIF tab are copied into
            // prefs first, so that the written file reflects the window as it is now.
            prefs.setCombinedUserTags(ExifPane.getInstance().getCombinedUserTags());
            prefs.setTbOrientation(BelvaBex.toolBar.getOrientation());
            prefs.setSelectedExifTab(ExifPane.getInstance().getSelectedTabIndex());
            // Filter groups are stored only when the save-filters preference is on. Otherwise
            // prefs keeps whatever filters it already holds.
            if (prefs.isSaveFilters())
                prefs.setFilters(BelvaBex.filterGroups);
            AppPrefs.savePrefs(outFile);
            }
        }
    
    }
