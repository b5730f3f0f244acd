package belvabex;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * A painter that runs a script against a canvas in a WebImageRenderer and draws the canvas as the
 * script left it.
 */
public class JSImagePainter extends CachingPainter {

    private final WebImageRenderer renderer;
    private final String renderFunction;

    /**
     * Creates a new JSImagePainter that runs JavaScript code on the image's canvas.
     *
     * @param renderFunction JS code that draws on the canvas "pgcanvas"; code that calls pg.done
     *                       is awaited until it does.
     * @param librarySrc     array of JavaScript libraries which are loaded before the canvas helper script.
     */
    public JSImagePainter(String renderFunction, String... librarySrc) {
        this.renderFunction = renderFunction;
        // The renderer is built once per painter, with the libraries loaded, and reused for every
        // paint.
        this.renderer = JSQueryPainter.createRenderer(librarySrc);
    }

    /**
     * Renders the visible part of the shown image and draws it over that part. The rendered image
     * is reused while the file, scaled size and offset stay the same.
     */
    public void paint(Gfx gfx, BufferedImage img, BufferedImage thumb, PainterProps imgProps) {
        // While the view is zoomed or resized the image is scaled on the fly and thumb does not
        // match it yet; the refit that follows paints again.
        if (thumb == null || thumb.getWidth() != imgProps.scaledWidth || thumb.getHeight() != imgProps.scaledHeight) {
            return;
        }
        // A non-null entry means this file, size and offset were rendered before, so the script is
        // not run again.
        BufferedImage rendered = (BufferedImage) getCacheObject(imgProps);
        if (rendered == null) {
            // Only the image rectangle of thumb is cut out and rendered, so the script's canvas
            // matches the part being shown.
            Rectangle r = new Rectangle(imgProps.getImageRect(thumb));
            // The loopback queue is shared by all renderers, so one image is rendered at a time.
            synchronized (WebImageRenderer.imageQueue) {
                rendered = renderer.renderImage("pgcanvas", thumb.getSubimage(r.x, r.y, r.width, r.height), renderFunction);
            }
            setCacheObject(rendered, imgProps);
        }
        // Negative offsets are clamped to 0: the rendered part already starts at the first shown
        // pixel, so it is drawn at the view's edge.
        gfx.drawImage(rendered, Math.max(imgProps.imageX, 0), Math.max(imgProps.imageY, 0), null);
    }
}
