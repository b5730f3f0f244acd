package belvabex;

import java.awt.image.BufferedImage;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.swing.JOptionPane;

/**
 * Fetches the current image through the shared Future cache and queues its neighbours for
 * background preloading.
 */
final class ImageLoadTask
extends ImageTask
{
    final ImageViewerTask owner;

    ImageLoadTask( ImageViewerTask owner )
    {
        this.owner = owner;
    }

    @Override
    public final void loadImages() throws
    InterruptedException, ExecutionException
    {
        Future<BufferedImage> futureImage = null;

        // if we already have the requested image, grab it...
        // otherwise (or if its preload failed or gave nothing), load it in the pool and remember it
        if ( (futureImage = this.owner.imageTree.imageMap.get(
            this.owner.file ) ) != null && loaded( futureImage ) != null )
        {
            // loaded() blocks if this entry is still being preloaded by an earlier task.
            this.owner.image = futureImage.get();
        }
        else
        {
            futureImage = this.owner.imageTree.pool.submit( new MainImageLoader( this ) );

            this.owner.image = futureImage.get();

            // The map is updated only after get() returns, so a load that throws is never cached.
            this.owner.imageTree.imageMap.put( this.owner.file, futureImage );
        }

        // preload the neighbouring images if they are not loaded yet

        if ( this.owner.nextFile != null )
        {
            Future<BufferedImage> cachedImage = null;

            if ( this.owner.imageTree.imageMap.containsKey( this.owner.nextFile ) )
            {
                cachedImage = this.owner.imageTree.imageMap.get(
                    this.owner.nextFile );
            }

            // A neighbour is resubmitted when it is absent or its cached load failed or produced
            // null. loaded() waits if that load is still running.
            if ( !this.owner.imageTree.imageMap.containsKey( this.owner.nextFile ) ||
                (loaded( cachedImage ) == null) )
            {
                // Submitted without waiting; the Future is cached so a later request can reuse it.
                futureImage = this.owner.imageTree.pool.submit( new NextImageLoader( this ) );

                this.owner.imageTree.imageMap.put( this.owner.nextFile,
                    futureImage );
            }
        }

        if ( this.owner.prevFile != null )
        {
            Future<BufferedImage> cachedImage = null;

            if ( this.owner.imageTree.imageMap.containsKey( this.owner.prevFile ) )
            {
                cachedImage = this.owner.imageTree.imageMap.get(
                    this.owner.prevFile );
            }

            if ( !this.owner.imageTree.imageMap.containsKey( this.owner.prevFile ) ||
                (loaded( cachedImage ) == null) )
            {
                futureImage = this.owner.imageTree.pool.submit( new PrevImageLoader( this ) );

                this.owner.imageTree.imageMap.put( this.owner.prevFile,
                    futureImage );
            }
        }
    }

    /**
     * Waits for a cached load and returns its image; a load that threw gives null, like one that
     * found no image, so that the caller submits it again.
     */
    private static BufferedImage loaded( Future<BufferedImage> future ) throws
    InterruptedException
    {
        try
        {
            return future.get();
        }
        catch ( ExecutionException e )
        {
            return null;
        }
    }

    @Override
    protected final void failed( Throwable failed )
    {
        failed.printStackTrace();

        String message = failed.getMessage() != null ? failed.getMessage() : "";

        JOptionPane.showMessageDialog( BelvaBex.mainFrame,
            "Error getting image.\n" + message );
    }
}
