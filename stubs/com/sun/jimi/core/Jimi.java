// Stand-in for the Jimi image library (com.sun.jimi.core.Jimi), which no registry serves.
// getImage decodes the file through ImageIO (PSD through the imageio-psd plug-in), or else
// through GraphicsMagick (`gm convert <file> png:-`), which reads Jimi's other types (PCX, TGA, XPM ...).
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
            if (image == null) {
                Process gm = new ProcessBuilder("gm", "convert", source, "png:-")
                        .redirectError(ProcessBuilder.Redirect.DISCARD).start();
                image = ImageIO.read(gm.getInputStream());
                gm.waitFor();
            }
            return image != null ? image : Toolkit.getDefaultToolkit().createImage(source);
        } catch (IOException | InterruptedException e) {
            return Toolkit.getDefaultToolkit().createImage(source);
        }
    }
}
