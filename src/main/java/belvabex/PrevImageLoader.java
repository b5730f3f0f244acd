/*
 * Loads the viewer task's previous record, run on the tree's pool by ImageLoadTask to preload the
 * preceding image.
 */
package belvabex;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.concurrent.Callable;

final class PrevImageLoader
implements Callable<BufferedImage>
{
    private ImageLoadTask owner;

    PrevImageLoader( ImageLoadTask owner )
    {
        this.owner = owner;
    }

    @Override
    public final BufferedImage call() throws IOException
    {
        return ImageTree.loadImage(
            this.owner.owner.prevFile, null );
    }
}
