package belvabex;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPopupMenu;

/**
 * Listener for image file chooser popup menu
 */
final class PopupHideListener implements MouseListener {

    private ImagePreviewWorker owner;
    private JPopupMenu popupMenu;

    /**
     * Constructor
     * 
     * @param owner <code>ImagePreviewWorker</code> that the popup listener is being created for
     * @param popupMenu menu that contains menu items for an image
     */
    PopupHideListener(final ImagePreviewWorker owner, final JPopupMenu popupMenu) {
        this.owner = owner;
        this.popupMenu = popupMenu;
    }

    @Override
    public final void mouseClicked(final MouseEvent e) {
    }

    @Override
    public final void mousePressed(final MouseEvent e) {
        // A press hides the menu and also clears the button's popup state.
        popupMenu.setVisible(false);
        ImageButton.hidePopup(owner.button);
    }

    @Override
    public final void mouseReleased(final MouseEvent e) {
    }

    @Override
    public final void mouseEntered(final MouseEvent e) {
    }

    @Override
    public final void mouseExited(final MouseEvent e) {
        // Leaving the component only hides the menu; the button's popup state is left as it is.
        popupMenu.setVisible(false);
    }
}
