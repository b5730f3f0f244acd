/*
 * Builds a pop-up menu of actions on a group of selected image buttons, and every action captures
 * the same list passed to create. The fixed entries are slideshow, export, playlist, copy and
 * delete. A keywords submenu appears only when the preferences allow updates, and it is followed
 * by one entry per configured script command, grouped into submenus by group name. Most actions
 * hand the list to a task or dialog started on click; export, playlist and delete first ask the
 * user and do nothing if the user cancels.
 */
package belvabex;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

/**
 * Manages the pop-up menu for selected images in the image file choosers
 */
public class MultiImagePopup extends JPopupMenu {

    /**
     * Constructor
     * 
     * @param list of <code>ImageButton</code> containing currently selected image buttons
     */
    private MultiImagePopup(final List<ImageButton> list) {
        
        AbstractAction slideAction = new AbstractAction("Slideshow") {
            @Override
            public final void actionPerformed(final ActionEvent e) {
                // convert list to array[]
                final int listSize = list.size();
                final File[] fileArray = new File[listSize];
                // Files are copied in list order, so the slideshow follows the order of the
                // selection.
                for (int i = 0; i < listSize; ++i) {
                    fileArray[i] = list.get(i).getFile();
                }
                new SlideDialog(fileArray, BelvaBex.mainFrame).run();
            }
        };
        add(slideAction);

        AbstractAction exportAction = new AbstractAction("Export") {
            @Override
            public final void actionPerformed(final ActionEvent event) {
                // select dir to export images to
                final File file = ImageTree.getInstance().chooseDestination(BelvaBex.existingFile(AppPrefs.getInstance().getDefaultExportDir()));
                // A null file means the chooser was cancelled; nothing is exported and the export
                // folder is not updated.
                if (file != null) {
                    // The chosen folder is stored before the task starts.
                    BelvaBex.setExportDir(file);
                    // The task receives the selected buttons and the main frame.
                    new ExportSelectionTask(list, new JFrame[]{BelvaBex.mainFrame}, file).start();
                }
            }
        };
        add(exportAction);
        
        AbstractAction createPlaylist = new AbstractAction("Create Playlist") {
            @Override
            public final void actionPerformed(final ActionEvent e) {
                final File file = ImageTree.getInstance().choosePlaylistFile();
                if (file != null) {
                    final Object[] options = {"Absolute Paths", "Relative Paths"};
                    // The dialog returns the index of the chosen option, 0 for absolute paths and
                    // 1 for relative paths, and that index is passed on as the playlist type.
                    final int playlistType = JOptionPane.showOptionDialog(BelvaBex.mainFrame,
                            "Select how you want the file paths to be saved.",
                            "Playlist Type",
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.PLAIN_MESSAGE, null, options, options[0]);
                    // Closing the dialog without choosing returns CLOSED_OPTION, and no playlist
                    // is written.
                    if (playlistType != JOptionPane.CLOSED_OPTION) {
                        new PlaylistTask(list, new JFrame[]{BelvaBex.mainFrame}, playlistType, file).start();
                    }
                }
            }
        };
        add(createPlaylist);
        
        // keyword ops
        if (AppPrefs.getInstance().isAllowUpdates()) {
            final JMenu keywordsItem = new JMenu("Keywords");
            AbstractAction addKeywords = new AbstractAction("Add New") {
                @Override
                public final void actionPerformed(final ActionEvent e) {
                    new MultiKeywordsEditor(list).run();
                }
            };
            keywordsItem.add(addKeywords);
            AbstractAction removeKeywords = new AbstractAction("Remove Existing") {
                @Override
                public final void actionPerformed(final ActionEvent e) {
                    new MultiKeywordsRemover(list).run();
                }
            };
            keywordsItem.add(removeKeywords);
            add(keywordsItem);
            AbstractAction replaceKeywords = new AbstractAction("Replace All") {
                @Override
                public final void actionPerformed(final ActionEvent e) {
                    new MultiKeywordsReplacer(list).run();
                }
            };
            keywordsItem.add(replaceKeywords);
            add(keywordsItem);
        }
        
        AbstractAction copyAction = new AbstractAction("Copy") {
            @Override
            public final void actionPerformed(final ActionEvent event) {
                // Copy starts straight away with no confirmation.
                new ImageActionTask(list, BelvaBex.mainFrame).start();
            }
        };
        add(copyAction);

        AbstractAction deleteAction = new AbstractAction("Delete") {
            @Override
            public final void actionPerformed(final ActionEvent event) {
                // Deletion also affects the catalog only when the tree was built from the
                // configured catalog.
                final boolean isDeleteInDb = AppPrefs.getInstance().getDbFileName().equals(BelvaBex.dbFileName);

                final Object[] options = {"Yes", "No"};
                // The count comes from the selection size, so three selected buttons produce
                // "delete 3 files?".
                final String msg = "Are you sure you want to delete " + list.size() + " files?";
                // options[1] ("No") is the default, so pressing Enter declines; "Yes" is index 0,
                // which equals YES_OPTION.
                final int answer = JOptionPane.showOptionDialog(BelvaBex.mainFrame, msg, "Delete",
                        JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[1]);
                if (answer == JOptionPane.YES_OPTION) {
                    new DeleteFilesTask(list, new JFrame[]{BelvaBex.mainFrame}, isDeleteInDb).start();
                }
            }
        };
        add(deleteAction);

        // let external scripts handle this image
        final int scriptCount = BelvaBex.commands.size();
        // The separator and script entries are added only when at least one command is configured.
        if (scriptCount > 0) {
            final HashMap<String, JMenu> submenuMap = new HashMap<String, JMenu>();
            add(new JSeparator());
            for (final String key : BelvaBex.commands.keySet()) {
                // Element 1 of each command's array is read as its group name; the value
                // "undefined" puts the entry directly on the popup.
                final String group = (String) BelvaBex.commands.get(key)[1];
                final AbstractAction sca = new AbstractAction(key) {
                    @Override
                    public final void actionPerformed(final ActionEvent ev) {
                        // key and group are final per loop pass, so each entry runs its own
                        // command.
                        new ScriptCommandTask(list, key, group, BelvaBex.mainFrame).start();
                    }
                };
                if (!group.equals("undefined")) {
                    // submenuMap keeps one JMenu per group name, so commands that share a group
                    // end up in the same submenu.
                    JMenu groupMenu = submenuMap.get(group);
                    if (groupMenu == null) {
                        groupMenu = new JMenu(group);
                        submenuMap.put(group, groupMenu);
                    }
                    groupMenu.add(sca);
                    // Adding a group menu that is already on the popup moves it to the end instead
                    // of duplicating it, because a Swing component has only one parent.
                    add(groupMenu);
                } else {
                    add(sca);
                }
            }
        }
    }

    /**
     * Gets JPopupMenu for a group of selected image buttons
     * 
     * @param list selected image buttons
     * @return <code>JPopupMenu</code> with menu entries that take an action on multiple images
     */
    public static synchronized JPopupMenu create(final List<ImageButton> list) {
        // Each call builds a new menu, so preferences and script commands are read when the popup
        // is created.
        return new MultiImagePopup(list);
    }
    
}
