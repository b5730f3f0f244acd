/*
 * Mouse listener for a FixedPopupJTree that moves the selection to the row under the pointer on a
 * popup trigger, and keeps multi-selection when that row is already selected.
 */
package belvabex;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.tree.TreePath;

/** on a popup trigger, selects the closest path unless it is already selected */
final class PopupSelectionAdapter extends MouseAdapter {

  private FixedPopupJTree tree;
  private PopupSelectionAdapter(FixedPopupJTree t) { tree = t; }

  public final void mousePressed(MouseEvent e) {
    selectPopupPath(e);
  }
  public final void mouseClicked(MouseEvent e) {
    selectPopupPath(e);
  }
  public final void mouseReleased(MouseEvent e) {
    selectPopupPath(e);
  }

  private void selectPopupPath(MouseEvent e) {
    // The trigger is checked on press, release and click because platforms report it on different
    // events; nothing happens while the tree has no selection.
    if ( e.isPopupTrigger() && tree.getSelectionPaths() != null ) {
      TreePath pathFrom = tree.getClosestPathForLocation( e.getX(), e.getY() );
      if ( !tree.getSelectionModel().isPathSelected( pathFrom ) ) {
        tree.getSelectionModel().setSelectionPath( pathFrom );
      }
    }
  }
}
