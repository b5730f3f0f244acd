package belvabex;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

/**
 * Manages the pop-up menu for the single image on display
 */
public class ImagePopup extends JPopupMenu {

    /**
     * Constructor
     *
     * @param data the image on display
     */
    private ImagePopup(final ImageRecord data) {

        // Each menu entry acts on the record this menu was built for, not on whatever is shown
        // later.
        AbstractAction copyAction = new AbstractAction("Copy") {
            @Override
            public final void actionPerformed(final ActionEvent event) {
                new ImageRenderTask(new RenderContext(data), BelvaBex.mainFrame).start();
            }
        };
        add(copyAction);

        AbstractAction exportAction = new AbstractAction("Export") {
            @Override
            public final void actionPerformed(final ActionEvent event) {
                // select dir to export the image to
                final File file = ImageTree.getInstance().chooseDestination(BelvaBex.existingFile(AppPrefs.getInstance().getDefaultExportDir()));
                if (file != null) {
                    // The chosen folder becomes the default for the next export.
                    BelvaBex.setExportDir(file);
                    new ExportImageTask(new ExportContext(data), new JFrame[]{BelvaBex.mainFrame}, file).start();
                }
            }
        };
        add(exportAction);

        AbstractAction deleteAction = new AbstractAction("Delete") {
            @Override
            public final void actionPerformed(final ActionEvent event) {
                // The catalog rows go too when the tree was built from the catalog.
                final boolean isDeleteInDb = AppPrefs.getInstance().getDbFileName().equals(BelvaBex.dbFileName);
                final Object[] options = {"Yes", "No"};
                // "No" is the default button, so Enter does not delete. Closing the dialog returns
                // CLOSED_OPTION, which deletes nothing.
                final int answer = JOptionPane.showOptionDialog(BelvaBex.mainFrame, "Are you sure you want to delete " + data.name + "?", "Delete",
                        JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[1]);
                if (answer == JOptionPane.YES_OPTION) {
                    new DeleteFileTask(new DeleteContext(data), new JFrame[]{BelvaBex.mainFrame}, isDeleteInDb).start();
                }
            }
        };
        add(deleteAction);

        // keyword editing is offered only when updates are allowed
        if (AppPrefs.getInstance().isAllowUpdates()) {
            AbstractAction keywordAction = new AbstractAction("Edit Keywords") {
                @Override
                public final void actionPerformed(final ActionEvent event) {
                    // Pre-filled with the Keywords value shown in the EXIF pane; null gives an
                    // empty field.
                    final String current = ExifPane.getInstance().getTagValue("Keywords");
                    final String keywords = (String) JOptionPane.showInputDialog(BelvaBex.mainFrame, "Keywords (separated by commas):", "Edit Keywords",
                            JOptionPane.PLAIN_MESSAGE, null, null, current != null ? current : "");
                    // Null means cancelled; an empty string is still passed to the task.
                    if (keywords != null) {
                        new KeywordUpdateTask(new KeywordContext(data), new JFrame[]{BelvaBex.mainFrame}, keywords).start();
                    }
                }
            };
            add(keywordAction);
        }

        // let external scripts handle this image
        if (BelvaBex.commands.size() > 0) {
            final HashMap<String, JMenu> submenuMap = new HashMap<String, JMenu>();
            add(new JSeparator());
            for (final String key : BelvaBex.commands.keySet()) {
                // Element 1 of each command entry is its group name.
                final String group = (String) BelvaBex.commands.get(key)[1];
                final AbstractAction commandAction = new AbstractAction(key) {
                    @Override
                    public final void actionPerformed(final ActionEvent ev) {
                        new CommandExecuteTask(new CommandContext(data, key, group), BelvaBex.mainFrame).start();
                    }
                };
                addCommand(this, submenuMap, group, commandAction);
            }
        }
    }

    /** Adds a script command at the top level, or to its group's submenu, as MultiImagePopup does. */
    static void addCommand(JPopupMenu menu, HashMap<String, JMenu> submenuMap, String group, Action action) {
        // "undefined" means no group. submenuMap keeps one submenu per group. Adding a submenu
        // that is already in the menu moves it instead of duplicating it.
        if (!group.equals("undefined")) {
            JMenu groupMenu = submenuMap.get(group);
            if (groupMenu == null) {
                groupMenu = new JMenu(group);
                submenuMap.put(group, groupMenu);
            }
            groupMenu.add(action);
            menu.add(groupMenu);
        } else {
            menu.add(action);
        }
    }

    /**
     * Gets JPopupMenu for the image on display
     *
     * @param data the image on display
     * @return <code>ImagePopup</code> with menu entries that take an action on the image
     */
    public static synchronized ImagePopup create(final ImageRecord data) {
        // A new menu is built on every call, so it always reflects the current preferences and
        // commands.
        return new ImagePopup(data);
    }
}
