// Stand-in for the Jimi image library (com.sun.jimi.core.Jimi), which no registry serves.
// getImage decodes the file through the JDK's ImageIO.
package com.sun.jimi.core;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import javax.imageio.ImageIO;

public final class Jimi {
    private Jimi() {
    }

    public static Image getImage(String source) {
        try {
            Image image = ImageIO.read(new File(source));
            return image != null ? image : Toolkit.getDefaultToolkit().createImage(source);
        } catch (IOException e) {
            return Toolkit.getDefaultToolkit().createImage(source);
        }
    }
}
