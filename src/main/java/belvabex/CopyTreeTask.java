/*
 * Copies the tree under the popup's root node into the chosen file as a background progress task,
 * using ImageTree.exportNodes. A user cancel ends quietly; any other failure prints its stack
 * trace and shows an error dialog.
 */
package belvabex;

import java.io.File;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import lorbefen.UserCancelException;

final class CopyTreeTask
extends ProgressTask
{
    private ImageTree.RootPopup.CopyTreeAction action;
    private File file;

    CopyTreeTask( ImageTree.RootPopup.CopyTreeAction action, JFrame[] frames, File file )
    {
        super( true, frames );

        this.action = action;
        this.file = file;
    }

    @Override
    protected final Object doInBackground()
    {
        // All three flags are false here, while ExportTreeTask passes true, true, false to the
        // same call; that is the only difference between the two tasks' work.
        ImageTree.exportNodes( this.action.popup.rootNode, this.file, this,
            false, false, false );

        return null;
    }

    @Override
    protected final void onDone( Object unused )
    {
    }

    @Override
    protected final void failed( Throwable failed )
    {
        if ( !(failed instanceof UserCancelException) )
        {
            failed.printStackTrace();

            JOptionPane.showMessageDialog( BelvaBex.mainFrame,
                "Internal Error. The tree copy did not complete.",
                "Error", JOptionPane.ERROR_MESSAGE );
        }
    }
}
