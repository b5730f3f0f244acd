package belvabex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import org.junit.jupiter.api.Test;

class PGCanvasTest {
    @Test
    void fillRectPaintsTheCanvasImageWithTheTranslation() {
        PGCanvas canvas = new PGCanvas(new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB), "c");
        PGCanvas$PGCanvasRenderingContext2D ctx = canvas.getContext("2d");
        ctx.setFillStyle("#ff0000");
        ctx.translate(5, 5);
        ctx.fillRect(0, 0, 4, 4);
        BufferedImage image = canvas.getBufferedImage();
        assertEquals(0xffff0000, image.getRGB(6, 6));
        assertEquals(0, image.getRGB(1, 1));
    }
}
