/*
 * Keyboard control of the tree's slide show. In slide-show mode, a key pressed without Ctrl or
 * Meta ends the show by cancelling the worker and interrupting slideShowThread. With Ctrl or Meta
 * held, M refreshes the panel and C copies the visible image. In the other mode, Left and Right
 * set the direction and interrupt the thread, and any other key ends the show.
 */
package belvabex;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class SlideShowKeyListener
implements KeyListener
{
    private ImageTree tree;

    private boolean slideShowMode;
    private ProgressTask worker;

    SlideShowKeyListener( ImageTree tree, boolean slideShowMode,
        ProgressTask worker )
    {
        this.tree = tree;

        this.slideShowMode = slideShowMode;
        this.worker = worker;
    }

    @Override
    public final void keyTyped( KeyEvent keyEvent )
    {
    }

    @Override
    public final void keyPressed( KeyEvent keyEvent )
    {
        if ( this.slideShowMode )
        {
            if ( !keyEvent.isControlDown() && !keyEvent.isMetaDown() )
            {
                this.worker.cancel();
                this.tree.slideShowThread.interrupt();

                return;
            }

            if ( keyEvent.getKeyCode() == KeyEvent.VK_M )
            {
                // There is no return here, but control falls through to the C test, which cannot
                // match the M key.
                this.tree.slideShowPanel.refresh();
            }

            if ( keyEvent.getKeyCode() == KeyEvent.VK_C )
            {
                this.tree.slideShowPanel.copyVisibleImage();

                return;
            }
        }
        else
        {
            if ( keyEvent.getKeyCode() == KeyEvent.VK_LEFT )
            {
                // forward records the direction, and the interrupt signals the slide show thread
                // without cancelling the worker.
                this.tree.forward = false;
                this.tree.slideShowThread.interrupt();

                return;
            }

            if ( keyEvent.getKeyCode() == KeyEvent.VK_RIGHT )
            {
                this.tree.forward = true;
                this.tree.slideShowThread.interrupt();

                return;
            }

            // Any key other than Left or Right ends the show in this mode.
            this.worker.cancel();
            this.tree.slideShowThread.interrupt();
        }
    }

    @Override
    public final void keyReleased( KeyEvent keyEvent )
    {
    }
}
