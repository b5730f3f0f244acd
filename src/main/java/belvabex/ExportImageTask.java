package belvabex;

import java.io.File;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

import lorbefen.UserCancelException;

/**
 * Exports the tree node of one image to the chosen file on a worker thread. It shows an error
 * dialog only when the export fails for a reason other than the user cancelling.
 */
final class ExportImageTask extends ProgressTask {
    private File file;
    private ExportContext context;

    ExportImageTask(ExportContext context, JFrame[] frames, File file) {
        super(false, frames);
        this.context = context;
        this.file = file;
    }

    @Override protected final Object doInBackground() {
        DefaultMutableTreeNode dmtn;
        // An image with no tree node exports nothing and the task ends without error.
        if((dmtn=ImageTree.findNodeByUserObject(context.data))!=null){       
                ImageTree.exportNodes(dmtn, file, this, true, true, true);
        }

    return null;
    }

    /**
     * A finished export needs no view update.
     */
    @Override protected final void onDone(Object data) {}

    @Override protected final void failed(Throwable ex) {
                // a user cancel is not reported
                if(!(ex instanceof UserCancelException)){
                    // It is safe to assume the export is incomplete.
                    ex.printStackTrace();
                    JOptionPane.showMessageDialog(BelvaBex.mainFrame, "Internal Error. The export did not complete.", "Error", JOptionPane.ERROR_MESSAGE);
                }
        
    }
}
