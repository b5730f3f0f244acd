package belvabex;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Thumbnail button for one child node. Image nodes carry their ImageRecord and are queued for a
 * thumbnail when scrolled into view; other nodes show their label only.
 */
public class ImageButton extends JToggleButton implements ChangeListener {

    /** Largest size of the hover preview. */
    private static final int PREVIEW_WIDTH = 480;
    /**
     * The preview fits within 480 by 360 and is never enlarged.
     */
    private static final int PREVIEW_HEIGHT = 360;

    /** True while a thumbnail popup menu is up, so no hover preview opens over it. */
    static volatile boolean popupVisible;

    ImageRecord data;
    DefaultMutableTreeNode node;
    /** True while the pointer is over the button. */
    volatile boolean in;
    private Timer hoverTimer;

    public ImageButton(ImageRecord data, DefaultMutableTreeNode node) {
        this(data.name, node);
        this.data = data;
        setToolTipText(data.name);
    }

    public ImageButton(String label, DefaultMutableTreeNode node) {
        super(label);
        this.node = node;
        setFocusPainted(false);
        // setRepeats(false) makes the timer fire once for each entry, and restart on entry starts
        // the delay again.
        hoverTimer = new Timer(700, new HoverTimerListener(this));
        hoverTimer.setRepeats(false);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                in = true;
                hoverTimer.restart();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                in = false;
                hoverTimer.stop();
            }

            @Override
            public void mousePressed(MouseEvent e) {
                // The popup trigger is checked on both press and release, because platforms differ
                // on which of them is the trigger.
                showPopup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                showPopup(e);
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                if (!SwingUtilities.isLeftMouseButton(e)) {
                    return;
                }
                // The first click of a double click has already selected this button alone.
                if (e.getClickCount() == 2) {
                    // opens the node as a tree selection: an image in the viewer, a folder as
                    // thumbnails
                    ImageTree.getInstance().setSelectionPath(new TreePath(ImageButton.this.node.getPath()));
                } else if (e.isShiftDown()) {
                    ThumbnailPanel.getInstance().selectRange(ImageButton.this);
                } else if (!e.isControlDown() && !e.isMetaDown()) {
                    selectOnly();
                }
            }
        });
    }

    /** Deselects every other thumbnail and selects this one. */
    private void selectOnly() {
        for (ImageButton b : ThumbnailPanel.getInstance().getSelectedButtons()) {
            if (b != this) {
                b.setSelected(false);
            }
        }
        setSelected(true);
    }

    private void showPopup(MouseEvent e) {
        // Buttons with only a label, and no ImageRecord, get no popup.
        if (!e.isPopupTrigger() || data == null) {
            return;
        }
        hoverTimer.stop();
        // A popup on an unselected button acts on that button alone. On a selected button, the
        // whole selection is kept.
        if (!isSelected()) {
            selectOnly();
        }
        JPopupMenu menu = MultiImagePopup.create(ThumbnailPanel.getInstance().getSelectedButtons());
        menu.addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent pe) {
                // popupVisible is shared by all buttons, so any open popup holds off every hover
                // preview.
                popupVisible = true;
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent pe) {
                popupVisible = false;
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent pe) {
                popupVisible = false;
            }
        });
        menu.show(this, e.getX(), e.getY());
    }

    /**
     * Called when a press closes the preview: clears the popup state and stops this button's
     * hover timer so the preview does not open again until the pointer re-enters.
     */
    static void hidePopup(ImageButton button) {
        popupVisible = false;
        button.hoverTimer.stop();
    }

    /** Hover: loads the tags into the Exif pane and, if the preference is on, a large preview. */
    final void handleHover() {
        if (data == null) {
            return;
        }
        // The record is set before the workers start.
        ExifPane.getInstance().setLoadedRecord(data);
        new ExifLoadWorker(this).start();
        if (AppPrefs.getInstance().isRolloverPreview()) {
            new ImagePreviewWorker(this).start();
        }
    }

    /**
     * Loads the image scaled to fit the preview size, drawn over by the preview painter if one is
     * set. Returns null if it cannot be read.
     */
    final BufferedImage loadScaledImage() {
        try {
            BufferedImage image = ImageTree.loadImage(data, this);
            if (image == null) {
                return null;
            }
            // A 1920 by 1080 image gets scale min(0.25, 0.333) = 0.25 and becomes 480 by 270. A
            // 300 by 200 image keeps scale 1.
            double scale = Math.min(1.0, Math.min((double) PREVIEW_WIDTH / image.getWidth(),
                    (double) PREVIEW_HEIGHT / image.getHeight()));
            // The minimum of 1 stops a very thin image from scaling to a width or height of zero,
            // which BufferedImage rejects.
            int w = Math.max(1, (int) (image.getWidth() * scale));
            int h = Math.max(1, (int) (image.getHeight() * scale));
            BufferedImage scaled = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = scaled.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                    RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(image, 0, 0, w, h, null);
            g.dispose();
            Painter painter = ThumbnailPanel.getInstance().getPreviewPainter();
            if (painter != null) {
                ThumbnailPanel.renderPreviewColor(scaled, data, painter);
            }
            return scaled;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /** Viewport scrolled: a button that came into view without a thumbnail moves up the queue. */
    @Override
    public void stateChanged(ChangeEvent e) {
        if (getIcon() == null && getParent() != null
                && ((JViewport) e.getSource()).getViewRect().intersects(getBounds())) {
            ThumbnailPanel.getInstance().queueThumb(this);
        }
    }

    /** Frame colour from the thumbnail painter; null gives the default background. */
    final void setFrameBackground(Color color) {
        setBackground(color);
    }

    public final ImageRecord getData() {
        return data;
    }

    public final File getFile() {
        // Needs data, so it throws NullPointerException for a button with only a label.
        return new File(data.path, data.name);
    }
}
