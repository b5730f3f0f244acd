/*
 * Handles presses and releases on the image tree, since platforms differ on which of the two
 * reports the popup trigger. A popup trigger opens RootPopup for the root or a non-leaf node and
 * an image popup for any other leaf. Any other click acts only when the clicked node is the tree's
 * lastSelected node and a main panel is shown. In that case a folder shows its children as
 * thumbnails unless "Thumb" is current, and an image reruns valueChanged unless "Image" is
 * current.
 */
package belvabex;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

final class TreeMouseHandler
extends MouseAdapter
{
    private ImageTree tree;

    TreeMouseHandler( ImageTree tree )
    {
        this.tree = tree;
    }

    @Override
    public final void mousePressed( MouseEvent mouseEvent )
    {
        this.handleMouse( mouseEvent );
    }

    @Override
    public final void mouseReleased( MouseEvent mouseEvent )
    {
        this.handleMouse( mouseEvent );
    }

    private void handleMouse( MouseEvent mouseEvent )
    {
        // we check to see if this is a popup trigger
        if ( mouseEvent.isPopupTrigger() )
        {
            // if there is no row near the click, there
            // won't be any selection popup
            if ( this.tree.getClosestRowForLocation(
                mouseEvent.getX(), mouseEvent.getY()) == -1 ) { return; }

            TreePath treePath = null;

            // we get the treepath for this selected item...
            if ( (treePath = this.tree.getClosestPathForLocation(
                mouseEvent.getX(), mouseEvent.getY() )) != null )
            {
                DefaultMutableTreeNode node =
                (DefaultMutableTreeNode) treePath.getLastPathComponent();

                // The two tests below are disjoint: a root with no children is both root and leaf,
                // and it gets only RootPopup.
                if ( node.isRoot() || !node.isLeaf() )
                {
                    new ImageTree.RootPopup( this.tree, node ).show(
                    (JComponent) mouseEvent.getSource(),
                    mouseEvent.getX(), mouseEvent.getY() );
                }

                if ( node.isLeaf() && !node.isRoot() )
                {
                    // A leaf's user object is assumed to be an ImageRecord; any other type throws
                    // ClassCastException here.
                    ImagePopup popup = ImagePopup.create(
                    (ImageRecord) node.getUserObject() );

                    popup.show(  // this is where the popup appears
                    (JComponent) mouseEvent.getSource(),
                    mouseEvent.getX(), mouseEvent.getY() );
                }
            }
        }
        else
        {
            // Panel names such as "Thumb" and "Image" are compared with the name MainPane reports
            // as current.
            String modeName = null;

            // nothing to do if no panel is shown
            if ( (modeName = MainPane.getInstance().getCurrentPanelName()) == null )
            {
                return;
            }

            TreePath treePath = null;

            if ( (treePath = this.tree.getClosestPathForLocation(
                mouseEvent.getX(), mouseEvent.getY()) ) != null )
            {
                DefaultMutableTreeNode node =
                (DefaultMutableTreeNode) treePath.getLastPathComponent();

                // Identity comparison; a click on any other node does nothing here.
                if ( this.tree.lastSelected == node )
                {
                    if ( node.isRoot() || !node.isLeaf() )
                    {
                        if ( !modeName.equals( "Thumb" ) )
                        {
                            this.tree.showChildThumbnails( node );

                            return;
                        }
                    }
                    else
                    {
                        if ( !modeName.equals( "Image" ) )
                        {
                            // The selection has not changed, so the handler is called directly
                            // with a null event.
                            this.tree.valueChanged( null );
                        }
                    }
                }
            }
        }
    }
}
