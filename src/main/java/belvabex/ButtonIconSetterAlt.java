package belvabex;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * Runnable that swaps a button's text for the image as its icon.
 */
final class ButtonIconSetterAlt implements Runnable {
    private ImageButton button;
    private BufferedImage image;

    ButtonIconSetterAlt(ImageButton imageButton, BufferedImage bufferedImage) {
        button = imageButton;
        image = bufferedImage;
    }

    @Override
    public final void run() {
        // Clearing the text first means only the icon shows.
        button.setText(null);
        button.setIcon(new ImageIcon(image));
    }
}
