package belvabex;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * background task that deletes files selected from the buttoncanvas from hd and optionally from the db
 */
final class DeleteFilesTask extends ProgressTask {
    /** selected image buttons */
    private List<ImageButton> buttons;
    /** whether to also remove the file from the db catalog */
    private boolean removeFromDb;
    /**
     * creates the task
     * @param buttons selected image buttons
     * @param frames frames
     * @param removeFromDb whether to remove from db
     */
    DeleteFilesTask(List<ImageButton> buttons, JFrame[] frames, boolean removeFromDb) {
        super(frames);
        this.buttons = buttons;
        this.removeFromDb=removeFromDb;
    }
    /* (non-Javadoc)
     * @see belvabex.ProgressTask#cleanup()
     */
    @Override
    protected final void cleanup() {
        // Resumes the background scan paused in doInBackground once the task finishes.
        BelvaBex.resumeBackgroundScan();
    }

    /* (non-Javadoc)
     * @see belvabex.ProgressTask#failed(java.lang.Throwable)
     */
    @Override
    protected final void failed(Throwable e) {
        // One generic message covers any failure. It does not name the file, and files before the
        // failing one are already deleted.
        JOptionPane.showMessageDialog(BelvaBex.mainFrame, "An error occurred trying to delete one or more files.", "Error Deleting Files", JOptionPane.ERROR_MESSAGE);
    }

    /* (non-Javadoc)
     * @see belvabex.ProgressTask#onDone(java.lang.Object)
     */
    @Override
    protected final void onDone(Object result) {
        // For each image still in the tree, this removes its node and its thumbnail buttons when
        // the thumbnail panel is shown, and empties the EXIF pane.
        for (ImageButton b : buttons) {
            ImageRecord ent = b.getData();
            DefaultMutableTreeNode node = ImageTree.findNodeByUserObject(ent);
            if (node != null) {
                ImageTree.getInstance();
                ImageTree.getTreeModel().removeNodeFromParent(node);
                if (MainPane.getInstance().getCurrentPanelName().equals("Thumb")) {
                    ThumbnailPanel.getInstance().removeButtonsFor(ent);
                }
                ExifPane.getInstance().setLoadedRecord(null);
                ExifPane.getInstance().showTags(Collections.emptyList(),null);
            }
        }
    }

    /* (non-Javadoc)
     * @see belvabex.ProgressTask#doInBackground()
     */
    @Override
    protected final Object doInBackground() throws IOException, ClassNotFoundException {
        //delete files, including hd and db
        BelvaBex.pauseBackgroundScan();
        for (ImageButton b : buttons) {
            ImageRecord ent = b.getData();
            File file = new File(ent.path, ent.name);
            // A file that is already missing is not an error, and its catalog update still runs.
            if (file.exists()) {
                // The first failed delete ends the loop. Later files are neither deleted nor
                // updated in the catalog.
                if (!file.delete()) {
                    throw new IOException("fail");
                }
            }
            if (removeFromDb) {
                // The catalog entry is removed only when removeFromDb was requested.
                DBAction.updateCatalog(null, file, this);
            }
        }
        return null;
    }
}
