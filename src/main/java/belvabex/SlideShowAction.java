/*
 * Action that starts a slide show from the current image. On the Image panel that is the record on
 * display; on the Thumb panel it is the single selected thumbnail. The record's node is found in
 * ImageTree and passed to startSlideShow together with the record.
 */
package belvabex;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.tree.DefaultMutableTreeNode;

class SlideShowAction extends AbstractAction {
    final StartupTask startupTask;

    SlideShowAction(StartupTask startupTask, String name) {
        super(name);
        this.startupTask = startupTask;
    }

    public void actionPerformed(ActionEvent e) {
        DefaultMutableTreeNode node;
        
        // A null panel name means no panel is current, so the action does nothing. This check also
        // keeps the equals calls below from failing.
        if (MainPane.getInstance().getCurrentPanelName() == null) return;
        
        if (MainPane.getInstance().getCurrentPanelName().equals("Image")) {
            node = ImageTree.findNodeByUserObject(ImagePanel.getInstance().getData());
            // A record with no matching tree node starts no slide show.
            if (node != null) {
                ImageRecord first = ImagePanel.getInstance().getData();
                ImageTree.getInstance().startSlideShow(node, first, null, true);
            }
            
        } else if (MainPane.getInstance().getCurrentPanelName().equals("Thumb")) {
            List list = ThumbnailPanel.getInstance().getSelectedButtons();
            // With zero thumbnails selected, or more than one, nothing starts.
            if (list.size() == 1) {
                ImageButton ib = (ImageButton)list.get(0);
                node = ImageTree.findNodeByUserObject(ib.getData());
                if (node != null) {
                    ImageTree.getInstance().startSlideShow(node, ib.getData(), null, true);
                }
            }
        }
    }
}
