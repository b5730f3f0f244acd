/*
 * Ends the tree's slide show on a mouse press by cancelling the worker and interrupting
 * slideShowThread. Outside slide-show mode any button does this; in slide-show mode buttons 1 and
 * 2 are ignored, while button 3, for example, still ends the show.
 */
package belvabex;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class SlideShowMouseListener
extends MouseAdapter
{
    private ImageTree tree;

    private boolean slideShowMode;
    private ProgressTask worker;

    SlideShowMouseListener( ImageTree tree, boolean slideShowMode,
        ProgressTask worker )
    {
        this.tree = tree;

        this.slideShowMode = slideShowMode;
        this.worker = worker;
    }

    @Override
    public final void mousePressed( MouseEvent mouseEvent )
    {
        if ( !this.slideShowMode || ( (mouseEvent.getButton() !=
            MouseEvent.BUTTON1) && (mouseEvent.getButton() !=
            MouseEvent.BUTTON2) ) )
        {
            this.worker.cancel();
            this.tree.slideShowThread.interrupt();
        }
    }
}
