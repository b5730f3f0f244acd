/*
 * Builds an M3U playlist for the tree under the popup's root node in memory, then writes it to the
 * chosen file in one pass. ImageTree.appendPlaylistEntries fills the builder, with the mode passed
 * through. A user cancel during that step ends the task before the file is opened, so an existing
 * file is left as it was. Any other failure prints its stack trace and shows an error dialog.
 */
package belvabex;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import lorbefen.UserCancelException;

final class PlaylistWriteTask
extends ProgressTask
{
    private ImageTree.RootPopup.PlaylistAction action;
    private File file;
    private int mode;

    PlaylistWriteTask( ImageTree.RootPopup.PlaylistAction action, JFrame[] frames,
        File file, int mode )
    {
        super( true, frames );

        this.action = action;
        this.file = file;
        this.mode = mode;
    }

    @Override
    protected final Object doInBackground() throws IOException,
    UserCancelException
    {
        StringBuilder builder = new StringBuilder();

        this.setMessage( "Creating M3U File" );

        ImageTree.appendPlaylistEntries( this.action.popup.rootNode, this.file,
            this, false, builder, this.mode );

        // String.getBytes replaces characters that windows-1252 cannot encode with '?'.
        byte[] bytes = builder.toString().getBytes( "windows-1252" );

        // FileOutputStream truncates an existing file of that name before the bytes are written.
        BufferedOutputStream stream = new BufferedOutputStream(
        new FileOutputStream( this.file ) );

        stream.write( bytes );
        stream.flush();
        stream.close();

        return null;
    }

    @Override
    protected final void onDone( Object unused )
    {
    }

    @Override
    protected final void failed( Throwable error )
    {
        if ( !(error instanceof UserCancelException) )
        {
            error.printStackTrace();

            JOptionPane.showMessageDialog( BelvaBex.mainFrame,
                "Internal Error. Playlist not created.",
                "Error", JOptionPane.ERROR_MESSAGE );
        }
    }
}
