/*
 * Loads a scaled image for an image button on a background task and, once it is done, shows the
 * image in a lightweight popup menu anchored at the button. The popup is shifted left or up so
 * that it stays inside the main frame. It is shown only if the image loaded, no other popup is
 * visible, the pointer is still on the button and the main frame is active. A hide listener is
 * attached after the popup is shown.
 */
package belvabex;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

final class ImagePreviewWorker extends ProgressTask {

    final ImageButton button;

    ImagePreviewWorker(ImageButton button, JFrame... parents) {
        super(parents);
        this.button = button;
    }


    @Override
    protected final void failed(Throwable error) {
        System.out.println(error);
    }


    @Override
    protected final void onDone(Object o) {
        BufferedImage img = (BufferedImage) o;

        if (img != null && !ImageButton.popupVisible && button.in && BelvaBex.mainFrame.isActive()) {
            JPopupMenu menu = new JPopupMenu();
            menu.setLightWeightPopupEnabled(true);
            menu.setLayout(new BorderLayout(3, 3));
            //add the image as label
            menu.add(new JLabel(new ImageIcon(img)), BorderLayout.CENTER);
            //set the image popup's size
            menu.pack();

            int popW = menu.getPreferredSize().width;
            int popH = menu.getPreferredSize().height;

            // The button's origin in main-frame coordinates, so the popup's far edges can be
            // compared with the frame's width and height.
            Point conv = SwingUtilities.convertPoint(button, 0, 0, BelvaBex.mainFrame);

            int correctionX = 0;
            int correctionY = 0;

            // For example, a button at x 700 in an 800-wide frame with a 200-wide popup gives
            // correctionX = -(700 + 200 - 800) = -100, which moves the popup left so its right
            // edge meets the frame's.
            if (conv.x + popW > BelvaBex.mainFrame.getWidth()) {
                correctionX = 0 - (conv.x + popW - BelvaBex.mainFrame.getWidth());
            }
            if (conv.y + popH > BelvaBex.mainFrame.getHeight()) {
                correctionY = 0 - (conv.y + popH - BelvaBex.mainFrame.getHeight());
            }

            menu.show(button, correctionX, correctionY);
            menu.addMouseListener(new PopupHideListener(ImagePreviewWorker.this, menu));
        }
    }


    @Override
    protected final Object doInBackground() {
        return button.loadScaledImage();
    }
}
