/*
 * Runs a slide show on a background thread over images from a button list or, when that list is
 * null, from every image collected under a tree node, starting at startFile. The running thread is
 * stored in tree.slideShowThread so the key and mouse listeners can interrupt it. cleanup() undoes
 * that state, resets the direction to forward, disposes the frame and leaves full-screen mode.
 */
package belvabex;

import java.awt.GraphicsDevice;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.tree.DefaultMutableTreeNode;

import lorbefen.UserCancelException;

final class SlideShowTask
extends ProgressTask
{
    private ImageTree tree;

    private List items;
    private DefaultMutableTreeNode node;
    private ImageRecord startFile;

    private JFrame frame;
    private GraphicsDevice device;

    SlideShowTask( ImageTree tree, JFrame[] frames, List buttons,
        DefaultMutableTreeNode node, ImageRecord startFile,
        JFrame frame, GraphicsDevice device )
    {
        super( frames );

        this.tree = tree;

        this.items = buttons;
        this.node = node;
        this.startFile = startFile;

        this.frame = frame;
        this.device = device;
    }

    @Override
    protected final Object doInBackground() throws IOException,
    UserCancelException
    {
        // Stored before the images are collected, so the listeners can interrupt this thread even
        // during collection.
        this.tree.slideShowThread = Thread.currentThread();

        ArrayList<ImageRecord> collected = new ArrayList<ImageRecord>();

        if ( this.items == null )
        {
            ImageTree.collectImages( collected, this.node );
        }
        else
        {
            for ( Object obj : this.items )
            {
                // Each list element must be an ImageButton; any other type throws
                // ClassCastException and fails the task.
                ImageButton button = (ImageButton) obj;

                collected.add( button.getData() );
            }
        }

        this.tree.runSlideShow( collected, this,
        this.tree.slideShowPanel, this.startFile );

        return null;
    }

    @Override
    protected final void cleanup()
    {
        // Cleared so that no later interrupt targets this thread; forward is reset so the next
        // show starts moving forward.
        this.tree.slideShowThread = null;
        this.tree.forward = true;

        this.frame.dispose();
        this.device.setFullScreenWindow( null );

        // The painter is removed while the panel is still reachable through the tree, since the
        // next line drops that reference.
        this.tree.slideShowPanel.setPainter( null );
        this.tree.slideShowPanel = null;
    }

    @Override
    protected final void failed( Throwable error )
    {
        // A cancel is the normal way to end a show, so only other failures reach ProgressTask's
        // handler.
        if ( !(error instanceof UserCancelException) )
        {
            super.failed( error );
        }
    }
}
