/*
 * Exports the tree under the popup's root node into the chosen file as a background progress task,
 * through ImageTree.exportNodes. A user cancel ends quietly; any other failure prints its stack
 * trace and shows an error dialog.
 */
package belvabex;

import java.io.File;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import lorbefen.UserCancelException;

final class ExportTreeTask
extends ProgressTask
{
    private ImageTree.RootPopup.ExportAction action;
    private File file;

    ExportTreeTask( ImageTree.RootPopup.ExportAction action, JFrame[] frames, File file )
    {
        super( true, frames );

        this.action = action;
        this.file = file;
    }

    @Override
    protected final Object doInBackground()
    {
        // The first two flags are true and the third false, while CopyTreeTask passes false for
        // all three to the same call.
        ImageTree.exportNodes( this.action.popup.rootNode, this.file, this,
            true, true, false );

        return null;
    }

    @Override
    protected final void onDone( Object unused )
    {
    }

    @Override
    protected final void failed( Throwable failed )
    {
        // A user cancel is an expected way to stop, so it shows no dialog.
        if ( !(failed instanceof UserCancelException) )
        {
            failed.printStackTrace();

            JOptionPane.showMessageDialog( BelvaBex.mainFrame,
                "Internal Error. The export did not complete.",
                "Error", JOptionPane.ERROR_MESSAGE );
        }
    }
}
