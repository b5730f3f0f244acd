package belvabex;

import java.io.File;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

import lorbefen.UserCancelException;

/**
 * exports the tree nodes of the selected images to a target
 */
final class ExportSelectionTask extends ProgressTask {
    /** target destination for export operation */
    private File file;
    /** selected image buttons */
    private List<ImageButton> buttons;

    /**
     * constructor
     * @param list selected image buttons
     * @param frames target frame
     * @param dir target dir
     */
    ExportSelectionTask(List<ImageButton> list, JFrame[] frames, File dir) {
        // Same leading false as ExportImageTask. The list is stored as passed, not copied.
        super(false, frames);
        // The list is read later, in the background, so it must not change while the task runs.
        buttons = list;
        file = dir;
    }

    /* (non-Javadoc)
     * @see belvabex.ProgressTask#doInBackground()
     */
    @Override
    protected final Object doInBackground() {
        // Each selected image's tree node is exported in turn. Images with no node in the tree are
        // skipped, and the rest still export.
        for (ImageButton b : this.buttons) {
            // The tree is searched once per selected image.
            DefaultMutableTreeNode node = ImageTree.findNodeByUserObject(b.getData());
            if (node != null) ImageTree.exportNodes(node, file, this, true, true, true);
        }
        // The result is unused; onDone ignores it.
        return null;
    }

    /* (non-Javadoc)
     * @see belvabex.ProgressTask#onDone(java.lang.Object)
     */
    @Override
    protected final void onDone(Object result) {}

    /* (non-Javadoc)
     * @see belvabex.ProgressTask#failed(java.lang.Throwable)
     */
    @Override
    protected final void failed(Throwable e) {
        // A user cancel ends quietly. Any other failure is printed and reported in a dialog over
        // the main frame.
        if (!(e instanceof UserCancelException)) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(BelvaBex.mainFrame, "Internal Error. The export did not complete.", "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
}
