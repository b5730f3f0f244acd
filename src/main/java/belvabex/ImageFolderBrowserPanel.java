/*
 * Edits a list of folder path strings and, together with two checkboxes, exposes it for the caller
 * to read once the dialog closes. Add runs a directory chooser and appends a new path, Remove
 * deletes the selected entries, and getFolders copies the model out in display order. The
 * checkboxes are package-private so the caller can read them directly.
 */
package belvabex;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The Folder Manager's panel: the list of image folders with Add and Remove, and the sub-folder
 * and background-scan options.
 */
public class ImageFolderBrowserPanel extends JPanel {

  /**
   * Holds the paths as Strings; getFolders and addFolder cast the elements back.
   */
  private DefaultListModel folderModel = new DefaultListModel();
  private JList folderList = new JList(folderModel);
  JCheckBox subFoldersCheckbox;
  JCheckBox scanCheckbox;

  public ImageFolderBrowserPanel(List<String> folders, boolean searchSubFolders, boolean scanFolders) {
    setLayout(new BorderLayout(0, 5));
    // The initial order is kept and duplicates in the input are not removed; only addFolder checks
    // for them.
    for (String folder : folders)
      folderModel.addElement(folder);
    JScrollPane scrollPane = new JScrollPane(folderList);
    scrollPane.setPreferredSize(new Dimension(450, 200));
    add(scrollPane, BorderLayout.CENTER);

    JPanel buttonPanel = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.NORTH;
    c.insets = new Insets(0, 5, 5, 0);
    JButton addButton = new JButton("Add...");
    // Listeners run last added first: the hand cursor shows while the chooser is open.
    addButton.addActionListener(new ShowDefaultCursorListener(this));
    addButton.addActionListener(new AddFolderListener(this));
    addButton.addActionListener(new ShowHandCursorListener(this));
    buttonPanel.add(addButton, c);
    // With weighty 1 on the Remove row and north anchoring, the spare height goes below Remove, so
    // both buttons stay at the top.
    c.weighty = 1.0;
    buttonPanel.add(new JButton(new AbstractAction("Remove") {
      public void actionPerformed(ActionEvent e) {
        // Removes each selected path by value; with nothing selected, nothing happens.
        for (Object folder : folderList.getSelectedValues())
          folderModel.removeElement(folder);
      }
    }), c);
    add(buttonPanel, BorderLayout.EAST);

    JPanel optionPanel = new JPanel(new BorderLayout());
    subFoldersCheckbox = new JCheckBox("Include Sub-folders", searchSubFolders);
    scanCheckbox = new JCheckBox("Keep Catalog Up to Date (scan folders in the background)", scanFolders);
    optionPanel.add(subFoldersCheckbox, BorderLayout.NORTH);
    optionPanel.add(scanCheckbox, BorderLayout.SOUTH);
    add(optionPanel, BorderLayout.SOUTH);
  }

  /** Returns the folder paths in list order. */
  public final ArrayList<String> getFolders() {
    // A new list is built on each call, so callers can change it without touching the model.
    ArrayList<String> folders = new ArrayList<String>();
    for (int i = 0; i < folderModel.getSize(); i++)
      folders.add((String) folderModel.getElementAt(i));
    return folders;
  }

  // lets the user choose a folder and adds it unless listed already
  static void addFolder(ImageFolderBrowserPanel panel) {
    JFileChooser chooser = new JFileChooser();
    chooser.setDialogTitle("Add Image Folder");
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    // Starts the chooser in the last listed folder; with an empty list the chooser's default
    // directory is used.
    if (panel.folderModel.getSize() > 0)
      chooser.setCurrentDirectory(new File((String) panel.folderModel.lastElement()));
    // Cancel or closing the chooser returns without any change.
    if (chooser.showOpenDialog(panel) != JFileChooser.APPROVE_OPTION)
      return;
    String path = chooser.getSelectedFile().getAbsolutePath();
    // The check is an exact string match on the absolute path, so a path already listed is not
    // added twice.
    if (!panel.folderModel.contains(path))
      panel.folderModel.addElement(path);
  }

  /**
   * The hand cursor applies over the whole panel until showDefaultCursor resets it.
   */
  static void showHandCursor(ImageFolderBrowserPanel panel) {
    panel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
  }

  static void showDefaultCursor(ImageFolderBrowserPanel panel) {
    panel.setCursor(Cursor.getDefaultCursor());
  }
}
