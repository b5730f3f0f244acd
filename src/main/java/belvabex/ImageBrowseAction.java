/*
 * Menu action that opens the Folder Manager panel in a modal OK/Cancel dialog. On OK it copies the
 * folder list and two options into AppPrefs and saves them, then pushes the new folders and the
 * sub-folder flag into BelvaBex before restarting its background scan.
 */
package belvabex;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;

/**
 * The Folder Manager: chooses the image folders that the tree builds and the catalog scan.
 */
public class ImageBrowseAction extends AbstractAction {

  public ImageBrowseAction() {
    super("Folder Manager...");
    putValue(Action.MNEMONIC_KEY, KeyEvent.VK_M);
    putValue(Action.SMALL_ICON,
             PhotoUtils.loadResourceIcon(this, "folder.png", ""));
    putValue(SHORT_DESCRIPTION, "Folder Manager");
  }

  public void actionPerformed(ActionEvent evt) {
    AppPrefs prefs = AppPrefs.getInstance();
    ImageFolderBrowserPanel panel = new ImageFolderBrowserPanel(prefs.getFolders(),
        prefs.isSearchSubFolders(), prefs.isScanFolders());
    int result = JOptionPane.showConfirmDialog(BelvaBex.mainFrame, panel, "Folder Manager",
        JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
    // Cancel or closing the dialog changes nothing.
    if (result != JOptionPane.OK_OPTION)
      return;
    ArrayList<File> folders = new ArrayList<File>();
    // The stored list is cleared and rebuilt in panel order, so removed folders drop out; the same
    // paths also fill the File list.
    prefs.clearFolders();
    for (String path : panel.getFolders()) {
      prefs.addFolder(path);
      folders.add(new File(path));
    }
    prefs.setSearchSubFolders(panel.subFoldersCheckbox.isSelected());
    prefs.setScanFolders(panel.scanCheckbox.isSelected());
    AppPrefs.savePrefs(null);
    // The flag is read back from prefs after saving so the static matches what was stored; the
    // folders are set before the scan restarts so the scan sees the new list.
    BelvaBex.searchSubFolders = prefs.isSearchSubFolders();
    BelvaBex.setImageFolders(folders);
    BelvaBex.restartBackgroundScan();
  }
}
