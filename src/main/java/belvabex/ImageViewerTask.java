/*
 * Loads one image and its metadata on a background thread and hands both to the UI when done.
 * Metadata is read only when the record differs from the one ExifPane already holds, and for ".xz"
 * files it is read from the extracted content. The image comes from an ImageLoadTask run as a
 * subtask; that subtask fills the image field and may preload the next and previous records.
 * onDone then leaves thumbnail mode, shows any metadata and sets the panel image.
 */
package belvabex;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

final class ImageViewerTask
extends ProgressTask
{
    final ImageTree imageTree;

    /**
     * Written by ImageLoadTask on another thread and read in onDone; it stays null until that load
     * sets it.
     */
    BufferedImage image;

    final ImageRecord file;

    /**
     * Neighbours of the file; either may be null, and ImageLoadTask preloads only those that are
     * non-null.
     */
    final ImageRecord nextFile;
    final ImageRecord prevFile;

    /**
     * Stays null when ExifPane already holds this record, so onDone leaves the shown tags
     * unchanged.
     */
    private List<String> exifLines;

    ImageViewerTask( ImageTree imageTree, JFrame frames[],
        ImageRecord file, ImageRecord nextFile, ImageRecord prevFile )
    {
        super( frames );

        this.imageTree = imageTree;

        this.file = file;
        this.nextFile = nextFile;
        this.prevFile = prevFile;
    }

    @Override
    protected final Object doInBackground() throws IOException, InterruptedException
    {
        ImageTask loadTask = new ImageLoadTask( this );

        // A record whose name ends in ".xz" is extracted first, so the metadata is read from the
        // decompressed data rather than from the compressed file.
        if ( !this.file.name.endsWith( ".xz" ) )
        {
            if ( !this.file.equals( ExifPane.getInstance().getLoadedRecord() ) )
            {
                this.exifLines = PhotoUtils.readMetadataLines( new File( this.file.path, this.file.name ) );
            }
        }
        else
        {
            if ( !this.file.equals( ExifPane.getInstance().getLoadedRecord() ) )
            {
                this.exifLines = PhotoUtils.readMetadataLines(
                ImageTree.extractXz( this.file ) );
            }
        }

        this.runSubtask( loadTask );

        // start the first queued subtask thread
        synchronized ( this.taskLock )
        {
            // The counters are reset under taskLock before the first queued thread is started and
            // counted.
            this.runningCount = 0;
            this.maxRunning = 1;

            if ( this.taskThreads != null )
            {
                if ( this.taskThreads.size() > 0 )
                {
                    this.taskThreads.get( 0 ).start();
                    this.runningCount++;
                }
            }
        }

        // Waits for the subtasks, so the image field is filled before doInBackground returns.
        this.awaitSubtasks();

        // lastly, we reset the loaded record to null
        ExifPane.getInstance().setLoadedRecord( null );

        return null;
    }

    @Override
    protected final void onDone( Object unused )
    {
        MainPane.getInstance().setThumbnailMode( false, null, this.file );

        // if we've loaded exif data, we show it...
        if ( this.exifLines != null )
        {
            ExifPane.getInstance().showTags( this.exifLines, this.file );
        }

        ImagePanel.getInstance().setImage( this.image, true, false, this.file );
    }

    @Override
    protected final void failed( Throwable failed )
    {
        failed.printStackTrace();

        String message = failed.getMessage() != null ? failed.getMessage() : "";

        JOptionPane.showMessageDialog( BelvaBex.mainFrame,
            "Error getting Exif data.\n" + message );
    }
}
