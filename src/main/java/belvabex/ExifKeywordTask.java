/*
 * Writes a comma-separated keyword string into each target image file on a background thread.
 * Targets come from the given button list when it is non-null, or else from every image collected
 * under the tree node. Background scanning is paused before the writes begin and resumed in
 * cleanup().
 */
package belvabex;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

final class ExifKeywordTask
extends ProgressTask
{
    private List buttons;
    private DefaultMutableTreeNode node;
    private String keywords;
    private int mode;

    ExifKeywordTask( JFrame[] frames, List buttons,
        DefaultMutableTreeNode node, String keywords, int mode )
    {
        super( true, frames );

        this.buttons = buttons;
        this.node = node;
        this.keywords = keywords;
        this.mode = mode;
    }

    @Override
    protected final Object doInBackground() throws IOException,
    ClassNotFoundException
    {
        ArrayList<ImageRecord> collected = new ArrayList<ImageRecord>();

        // A null button list means the node supplies the images; with a list, the node is not
        // consulted at all.
        if ( this.buttons == null )
        {
            ImageTree.collectImages( collected, this.node );
        }
        else
        {
            for ( Object obj : this.buttons )
            {
                // Each list element must be an ImageButton; any other type throws
                // ClassCastException, which fails the task.
                ImageButton button = (ImageButton) obj;

                collected.add( button.getData() );
            }
        }

        // Paired with resumeBackgroundScan() in cleanup(), so the work state does not depend on whether the
        // loop completed.
        BelvaBex.pauseBackgroundScan();

        for ( ImageRecord data : collected )
        {
            // The file is rebuilt from the record's directory and name with the platform
            // separator, e.g. path "/pics" and name "a.jpg" give "/pics/a.jpg" on Unix.
            String filename = data.path + File.separatorChar + data.name;
            File origFile = new File( filename );

            this.setMessage( filename );

            // PhotoUtils.splitOn splits the keyword string at each comma, e.g. "sea,sun" gives
            // "sea" and "sun".
            String[] keywordList = PhotoUtils.splitOn(
                this.keywords, ',' );

            // mode and this task pass straight through to the writer.
            PhotoUtils.writeKeywords( keywordList, origFile, this.mode, this );
        }

        return null;
    }

    @Override
    protected final void onDone( Object unused )
    {
    }

    @Override
    protected final void cleanup()
    {
        BelvaBex.resumeBackgroundScan();
    }

    @Override
    protected final void failed( Throwable failed )
    {
        // Logged under ImageTree's logger with a null message, so only the throwable is recorded;
        // no UserCancelException test is made here, so a cancel also reaches this dialog.
        Logger.getLogger( ImageTree.class.getName() ).log(
            Level.SEVERE, null, failed );

        JOptionPane.showMessageDialog( BelvaBex.mainFrame,
            "Unable to add keywords.", "Error.", JOptionPane.ERROR_MESSAGE );
    }
}
