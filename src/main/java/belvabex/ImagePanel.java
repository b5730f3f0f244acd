package belvabex;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * Shows one image fitted to the panel, with wheel and middle-click zoom, dragging of a zoomed
 * image and an optional painter drawn over it. One instance is the "Image" card; the slide show
 * makes its own with slideShow set.
 */
public class ImagePanel extends JPanel {

    /**
     * The shared panel of the "Image" card. Slide shows build their own panels with the
     * constructor.
     */
    private static ImagePanel instance;

    final boolean slideShow;
    boolean dragging, zooming, maxScale;
    /** 1 shows the whole image fitted to the panel; larger values zoom in. */
    double scale = 1.0;
    /** Where the mouse is in the image, as fractions of its width and height. */
    double percentX = .5, percentY = .5;
    /**
     * The panel point that stays under the mouse during a wheel zoom, paired with percentX and
     * percentY.
     */
    int locX, locY;
    int imageX, imageY, scaledWidth, scaledHeight;
    final Point startDragPoint = new Point(), endDragPoint = new Point();
    Point lastMousePoint;
    final Rectangle imageBounds = new Rectangle();
    Timer resizeTimer, magnifyTimer;
    long lastResize, lastMagnify;
    ImageRecord data;

    private BufferedImage image, scaledImage;
    private boolean fullScreen;
    private Painter painter;
    private final PainterProps props = new PainterProps();

    /**
     * @param slideShow whether this panel shows a slide show, which skips the popup and the
     * double-click
     */
    ImagePanel(boolean slideShow) {
        this.slideShow = slideShow;
        if (slideShow) {
            setBackground(Color.BLACK);
        }
        addMouseListener(new ImageMouseAdapter(this, slideShow));
        addMouseMotionListener(new ImageMouseHandler(this));
        addMouseWheelListener(new ImageWheelListener(this));
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                // The image is refitted by ResizeTimerAction once the resizing has stopped.
                lastResize = System.currentTimeMillis();
                if (resizeTimer == null) {
                    // A single 100 ms timer is kept. It is started only when stopped, so steady
                    // resizing never stacks timers.
                    resizeTimer = new Timer(100, new ResizeTimerAction(ImagePanel.this));
                }
                if (!resizeTimer.isRunning()) {
                    resizeTimer.start();
                }
                repaint();
            }
        });
    }

    public static synchronized ImagePanel getInstance() {
        if (instance == null) {
            instance = new ImagePanel(false);
        }
        return instance;
    }

    /**
     * Shows an image; a null image clears the panel.
     *
     * @param image the full-size image
     * @param fit whether to drop any zoom and fit the whole image
     * @param fullScreen whether the panel fills the screen, as the painters are told
     * @param data the record of the image file
     */
    public final void setImage(BufferedImage image, boolean fit, boolean fullScreen, ImageRecord data) {
        this.image = image;
        this.fullScreen = fullScreen;
        this.data = data;
        dragging = false;
        zooming = false;
        // A null image resets the zoom as well, so the next image starts fitted.
        if (fit || image == null) {
            scale = 1.0;
            maxScale = false;
            percentX = percentY = .5;
        }
        scaledImage = null;
        // place runs first because handleImageToFit takes its centre point from the geometry place
        // leaves. Without fit, the last zoom's percentX and percentY are kept.
        place(getWidth() / 2, getHeight() / 2, percentX, percentY);
        handleImageToFit();
        repaint();
    }

    public final ImageRecord getData() {
        return data;
    }

    public final void setPainter(Painter painter) {
        this.painter = painter;
        repaint();
    }

    public final Painter getPainter() {
        return painter;
    }

    /** The scale of the fitted image: the whole image in the panel, never enlarged. */
    private double fitScale() {
        // Before layout the width is 0 and the image is placed at its own size. For example,
        // 4000x3000 in 800x600 gives min(1, 0.2, 0.2) = 0.2, and 400x300 gives 1.0, never larger.
        if (image == null || getWidth() <= 0 || getHeight() <= 0) {
            return 1.0;
        }
        return Math.min(1.0, Math.min((double) getWidth() / image.getWidth(),
                (double) getHeight() / image.getHeight()));
    }

    /**
     * Sizes the image for the current scale and puts its point px,py at the panel point x,y.
     */
    private void place(int x, int y, double px, double py) {
        if (image == null) {
            scaledWidth = scaledHeight = imageX = imageY = 0;
            imageBounds.setBounds(0, 0, 0, 0);
            return;
        }
        double f = fitScale();
        // Zooming in stops at the image's own size.
        if (maxScale || (scale > 1.0 && f * scale >= 1.0)) {
            // Clamps to the image's own size. For example, f = 0.2 gives scale 5, so scaledWidth
            // equals the image width. For an image smaller than the panel, f = 1 and scale stays
            // 1.
            scale = Math.max(1.0, 1.0 / f);
            maxScale = true;
        }
        // At least one pixel, so the divisions by scaledWidth and the BufferedImage sizes stay
        // valid.
        scaledWidth = Math.max(1, (int) Math.round(image.getWidth() * f * scale));
        scaledHeight = Math.max(1, (int) Math.round(image.getHeight() * f * scale));
        // For example, px .5, scaledWidth 800 and x 400 give imageX 0.
        imageX = x - (int) Math.round(px * scaledWidth);
        imageY = y - (int) Math.round(py * scaledHeight);
        trimDragOffsets();
    }

    /**
     * Keeps a zoomed image over the whole panel and centres an image smaller than the panel.
     */
    final void trimDragOffsets() {
        // A side no larger than the panel is centred. A larger side is kept between width -
        // scaledWidth and 0, so no gap shows at either edge. For example, width 800 and
        // scaledWidth 2000 keep imageX in -1200..0.
        if (scaledWidth <= getWidth()) {
            imageX = (getWidth() - scaledWidth) / 2;
        } else {
            imageX = Math.min(0, Math.max(getWidth() - scaledWidth, imageX));
        }
        if (scaledHeight <= getHeight()) {
            imageY = (getHeight() - scaledHeight) / 2;
        } else {
            imageY = Math.min(0, Math.max(getHeight() - scaledHeight, imageY));
        }
        imageBounds.setBounds(imageX, imageY, scaledWidth, scaledHeight);
    }

    /**
     * Refits the image after a zoom or a resize, keeping the image point at the panel's centre,
     * and scales it smoothly for display.
     */
    final void handleImageToFit() {
        if (image == null) {
            scaledImage = null;
            return;
        }
        // The image fraction now at the panel centre, taken from the old geometry before place
        // changes it.
        double px = scaledWidth > 0 ? (getWidth() / 2.0 - imageX) / scaledWidth : .5;
        double py = scaledHeight > 0 ? (getHeight() / 2.0 - imageY) / scaledHeight : .5;
        place(getWidth() / 2, getHeight() / 2, px, py);
        // At its own size the original is used directly, so scaledImage may be the same object as
        // image.
        if (scaledWidth == image.getWidth() && scaledHeight == image.getHeight()) {
            scaledImage = image;
            return;
        }
        // Halving steps keep a large reduction smooth.
        BufferedImage current = image;
        int w = current.getWidth(), h = current.getHeight();
        do {
            w = Math.max(scaledWidth, w / 2);
            h = Math.max(scaledHeight, h / 2);
            // The last step goes straight to the target once another halving would fall below
            // twice the target, or when enlarging. For example, 4000 to 600 steps 2000, then 600.
            if (w < scaledWidth * 2 || h < scaledHeight * 2 || scaledWidth > current.getWidth()) {
                w = scaledWidth;
                h = scaledHeight;
            }
            // TYPE_INT_RGB has no alpha, so transparent areas end up black.
            BufferedImage next = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = next.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(current, 0, 0, w, h, null);
            g.dispose();
            current = next;
        } while (w != scaledWidth || h != scaledHeight);
        scaledImage = current;
    }

    /**
     * Ends a drag: the dragged distance becomes the image's new place.
     */
    final void applyDrag() {
        imageX += endDragPoint.x - startDragPoint.x;
        imageY += endDragPoint.y - startDragPoint.y;
        // Start moves to the end point, so a paint during a continuing drag does not add the same
        // offset twice. Nothing is clamped here.
        startDragPoint.setLocation(endDragPoint);
    }

    /**
     * Zooms to the image's own size at the given panel point, or back to the fitted image.
     */
    final void toggleZoomAt(int x, int y) {
        if (image == null) {
            return;
        }
        // Either zoomed state returns to the fitted image, centred.
        if (scale != 1.0 || maxScale) {
            scale = 1.0;
            maxScale = false;
            place(getWidth() / 2, getHeight() / 2, .5, .5);
        } else {
            // Clamped to 0..1, so a click in the margin zooms at the nearest image edge.
            double px = Math.min(1.0, Math.max(0.0, (double) (x - imageX) / scaledWidth));
            double py = Math.min(1.0, Math.max(0.0, (double) (y - imageY) / scaledHeight));
            // maxScale makes place use the image's own size (scale = 1 / fitScale).
            maxScale = true;
            place(x, y, px, py);
        }
        handleImageToFit();
        repaint();
    }

    /**
     * Leaves the image's own size so that the wheel can zoom out from it; the view stays as it is.
     */
    final void leaveMaxScale() {
        maxScale = false;
    }

    /**
     * Ctrl+M: toggles the zoom at the last mouse point in the image, or at the centre.
     */
    public final void refresh() {
        if (lastMousePoint != null) {
            toggleZoomAt(lastMousePoint.x, lastMousePoint.y);
        } else {
            toggleZoomAt(getWidth() / 2, getHeight() / 2);
        }
        // The script hook runs after the zoom has changed.
        tryMethod("onImageZoomed");
    }

    /**
     * Copies the visible part of the image, as painted, to the clipboard.
     */
    public final void copyVisibleImage() {
        Rectangle r = imageBounds.intersection(new Rectangle(0, 0, getWidth(), getHeight()));
        // r is empty when no part of the image lies inside the panel.
        if (image == null || r.isEmpty()) {
            return;
        }
        BufferedImage view = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = view.createGraphics();
        // Paints the whole panel, painter included, and then crops to the visible image.
        paint(g);
        g.dispose();
        PhotoUtils.copyImageToClipboard(data, view.getSubimage(r.x, r.y, r.width, r.height));
    }

    /**
     * Runs the script function of the given name on the shown file, if the script defines it.
     */
    final void tryMethod(String fn) {
        // The Rhino host keeps no javax.script engine; its callFunction skips a missing function.
        if (data != null && BelvaBex.scriptHost != null && (BelvaBex.scriptHost.engine == null
                || BelvaBex.scriptHost.engine.get(fn) != null)) {
            // Queued on the event thread, so the script sees the state after the current event has
            // been handled.
            EventQueue.invokeLater(new InvokeScriptTask(this, fn));
        }
    }

    /** Replaces the scaled image on display, as a script made it. */
    public final void setScaledImage(BufferedImage image) {
        scaledImage = image;
        repaint();
    }

    public final BufferedImage getScaledImageCopy() {
        if (scaledImage == null) {
            return null;
        }
        // A separate ARGB copy, so a script's changes never touch the image on display.
        BufferedImage copy = new BufferedImage(scaledImage.getWidth(), scaledImage.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = copy.createGraphics();
        g.drawImage(scaledImage, 0, 0, null);
        g.dispose();
        return copy;
    }

    /** The geometry of the visible image, as the painters get it. */
    public final Map<String, Object> getVisibleImageInfo() {
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("imageX", imageX);
        info.put("imageY", imageY);
        info.put("viewWidth", getWidth());
        info.put("viewHeight", getHeight());
        info.put("scaledWidth", scaledWidth);
        info.put("scaledHeight", scaledHeight);
        // A slide show always reports full screen.
        info.put("fullScreen", fullScreen || slideShow);
        info.put("dragging", dragging);
        info.put("zooming", zooming);
        info.put("resizing", resizeTimer != null && resizeTimer.isRunning());
        info.put("file", data != null ? data.name : null);
        info.put("dir", data != null ? data.path : null);
        return info;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (image == null) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g;
        boolean resizing = resizeTimer != null && resizeTimer.isRunning();
        // While the wheel zooms, place is worked out again on every paint. During a resize the fit
        // follows the panel until the timer rebuilds the scaled image.
        if (zooming) {
            // The point under the mouse stays where it is while the wheel zooms.
            place(locX, locY, percentX, percentY);
        } else if (resizing) {
            handleImageToFitLater();
        }
        int x = imageX, y = imageY;
        if (dragging) {
            x += endDragPoint.x - startDragPoint.x;
            y += endDragPoint.y - startDragPoint.y;
        }
        // The prepared scaled image is drawn only when its size matches. Otherwise the full image
        // is scaled on the fly.
        if (scaledImage != null && scaledImage.getWidth() == scaledWidth && scaledImage.getHeight() == scaledHeight) {
            g2.drawImage(scaledImage, x, y, null);
        } else {
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g2.drawImage(image, x, y, scaledWidth, scaledHeight, null);
        }
        if (painter != null) {
            props.update(x, y, getWidth(), getHeight(), fullScreen || slideShow, dragging, zooming, resizing,
                    data != null ? data.name : null, data != null ? data.path : null,
                    scaledWidth, scaledHeight);
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_GASP);
            // synchronize JS calls to prevent concurrency issues with the script engine.
            if (BelvaBex.scriptHost instanceof GraalHost) {
                synchronized (ScriptBridge.lock) {
                    painter.paint(new Gfx(g2), image, scaledImage, props);
                }
            } else {
                painter.paint(new Gfx(g2), image, scaledImage, props);
            }
        }
    }

    /** While the panel is resized, the fitted image follows its size, scaled on the fly. */
    private void handleImageToFitLater() {
        // Same geometry as handleImageToFit but without rebuilding the scaled image, which would
        // be too slow on every paint.
        double px = scaledWidth > 0 ? (getWidth() / 2.0 - imageX) / scaledWidth : .5;
        double py = scaledHeight > 0 ? (getHeight() / 2.0 - imageY) / scaledHeight : .5;
        place(getWidth() / 2, getHeight() / 2, px, py);
    }

    /**
     * Copies the visible part of the image, as painted, to the clipboard.
     */
    final class CopyVisibleImageAction extends AbstractAction {

        CopyVisibleImageAction() {
            super("Copy Visible Image");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            copyVisibleImage();
        }
    }
}
