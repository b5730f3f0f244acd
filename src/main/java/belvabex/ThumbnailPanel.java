/*
 * Shows the children of one tree node as a grid of thumbnail buttons inside a vertically scrolling
 * pane, held as a single lazily created instance. showNodes replaces the buttons, queues them all
 * in thumbQueue and, when none exist, starts ThumbnailLoader threads built on this panel.
 * loadThumbnail is the per-button work: it reads a cached PNG or decodes and scales the file,
 * optionally lets a painter draw on it, and hands the icon to the event thread. clearThumbs halts
 * those threads and empties the queue and grid, so the next showNodes starts a fresh set. Buttons
 * built for image records are also registered as viewport change listeners.
 */
package belvabex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultMutableTreeNode;

public class ThumbnailPanel extends JPanel implements ComponentListener {

    private static int thumbWidth = 125;
    private static int thumbHeight = 94;
    /**
     * Node whose children are on show; onNodeAdded only adds buttons for children of this node.
     */
    public DefaultMutableTreeNode currentNode;
    /**
     * Number of loader threads showNodes starts; a change through setThumbThreads takes effect
     * only when a new set is started after clearThumbs has emptied the list.
     */
    private static int threadCount = 4;
    /**
     * Button matching the start entry given to showNodes, scrolled into view when the panel is
     * shown; null when there is none.
     */
    private ImageButton scrollToButton;
    /**
     * Null means thumbnails are not painted and no frame color is set.
     */
    private Painter painter;
    private Painter previewPainter;
    ArrayList<ThumbnailLoader> thumbThreads = new ArrayList<>();
    private static ThumbnailPanel instance;
    private JPanel thumbPanel;
    public JScrollPane scrollPane;
    WorkQueue thumbQueue = new WorkQueue();
    /**
     * Volatile so a write from one thread is seen by others at once; set by clearCache and reset
     * by showNodes.
     */
    volatile boolean lowMem;

    /**
     * Initializes the components
     */
    private ThumbnailPanel() {
        super(new BorderLayout());
        // The inner panel never gets a horizontal scroll bar, so its width follows this panel and
        // componentResized derives its height.
        thumbPanel = new JPanel(new ThumbLayout(thumbWidth, thumbHeight));
        thumbPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        scrollPane = new JScrollPane(thumbPanel);
        scrollPane.getViewport().setScrollMode(JViewport.BACKINGSTORE_SCROLL_MODE);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.getVerticalScrollBar().setUnitIncrement(20);
        add(scrollPane, BorderLayout.CENTER);
    }
    
    /**
     * Clears buttons and pending thumbnail creation tasks.
     * Will allow EDT thread to block until loading has stopped if parameter is true.
     * @param join
     */
    public final void clearThumbs(boolean join) {
        // Each loader is halted and interrupted; with join true the calling thread waits for each
        // to end, and an InterruptedException from join is logged before the loop moves on to the
        // next loader.
        for(ThumbnailLoader loader : thumbThreads) {
            loader.halt();
            loader.interrupt();
            if(join) {
                try {
                    loader.join();
                } catch(InterruptedException ex) {
                    Logger.getLogger(ThumbnailPanel.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        // Emptying the list makes the next showNodes start new threads.
        thumbThreads.clear();
        thumbQueue.clear();
        // Buttons built from ImageRecord nodes register themselves as viewport listeners; they
        // must be removed here or stale buttons keep receiving scroll events.
        for(ChangeListener c : scrollPane.getViewport().getListeners(ChangeListener.class)) {
            if(c instanceof ImageButton) {
                scrollPane.getViewport().removeChangeListener(c);
            }
        }
        thumbPanel.removeAll();
        thumbPanel.revalidate();
        scrollPane.setViewportView(thumbPanel);
        thumbPanel.repaint();
    }
    
    /**
     * Removes all buttons associated with a photo node.
     * @param f
     */
    public final void removeButtonsFor(ImageRecord f) {
        // Every component is cast to ImageButton, so the grid must hold only those; every button
        // whose data equals the record is removed, not just the first.
        for (Component c : thumbPanel.getComponents()) {
            if (f.equals(((ImageButton) c).getData())) {
                thumbPanel.remove(c);
                thumbPanel.revalidate();
                thumbPanel.repaint();
            }
        }
    }

    /**
     * Gets a list of all selected thumbnail buttons.
     * @return
     */
    public final List<ImageButton> getSelectedButtons() {
        Component components[] = thumbPanel.getComponents();
        // Selected buttons come back in grid order, and the list is empty when none is selected.
        List<ImageButton> list = new ArrayList<>();
        for (Component c : components) {
            if (((ImageButton) c).isSelected()) {
                list.add((ImageButton) c);
            }
        }
        return list;
    }
    
    /**
     * Selects the run between the clicked button and the nearest selected button before it, or
     * failing that after it, and clears every other button. Example: with buttons 0 to 6, only 1
     * selected and 4 clicked, buttons 1 to 4 end up selected; with only 6 selected and 2 clicked,
     * buttons 2 to 6. If no other button is selected nothing changes.
     */
    public final void selectRange(ImageButton toggleBtn) {
        Component components[] = thumbPanel.getComponents();
        // If toggleBtn is not in the grid, end stays 0 and the search treats the first button as
        // the clicked one.
        int end = 0;
        for (int i = 0; i < components.length; i++) {
            if (components[i] == toggleBtn) {
                end = i;
                break;
            }
        }
        int start = -1;
        for (int i = end - 1; i >= 0; i--) {
            if (((ImageButton) components[i]).isSelected()) {
                start = i;
                break;
            }
        }
        if(start != -1) {
            for (int i = 0; i < components.length; i++) {
                boolean b = (i >= start && i <= end);
                ((ImageButton) components[i]).setSelected(b);
            }
            return;
        }
        // no selection before the clicked button, look for one after it
        int next = -1;
        for (int i = end + 1; i < components.length; i++) {
            if (((ImageButton) components[i]).isSelected()) {
                next = i;
                break;
            }
        }
        if(next != -1) {
            for (int i = 0; i < components.length; i++) {
                boolean b = (i >= end && i <= next);
                ((ImageButton) components[i]).setSelected(b);
            }
        }
    }

    public final void onNodeAdded(DefaultMutableTreeNode parentNode, DefaultMutableTreeNode childNode) {
        // Children added under any other node are ignored; a matching child's button is appended
        // to the grid and added to the load queue.
        if (parentNode == currentNode) {
            ImageButton button = createButton(childNode);
            thumbQueue.add(button);
            thumbPanel.add(button);
            thumbPanel.revalidate();
            thumbPanel.repaint();
        }
    }
    
    /**
     * If several nodes match startEntry, the last match becomes the scroll target; the wait cursor
     * is restored in the finally block even when building the buttons throws.
     */
    public final void showNodes(ArrayList<DefaultMutableTreeNode> nodes, DefaultMutableTreeNode parentNode, ImageRecord startEntry) {
        currentNode = parentNode;
        BelvaBex.mainFrame.getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // Lets loads resume after a low-memory stop and asks the JVM to collect garbage before new
        // images are read.
        lowMem = false;
        System.gc();
        try {
            scrollPane.getViewport().setViewPosition(new Point(0, 0));
            // Threads are started only when none exist, so repeated calls reuse the running set;
            // each gets a 1-based name and its 0-based index.
            if (thumbThreads.isEmpty()) {
                for (int i = 0; i < threadCount; i++) {
                    ThumbnailLoader loader = new ThumbnailLoader(this, "thumbmaker " + (i + 1), i);
                    thumbThreads.add(loader);
                    loader.start();
                }
            }
            // The old buttons stop listening to the viewport, as in clearThumbs.
            for(ChangeListener c : scrollPane.getViewport().getListeners(ChangeListener.class)) {
                if(c instanceof ImageButton) {
                    scrollPane.getViewport().removeChangeListener(c);
                }
            }
            thumbPanel.removeAll();
            // Clearing the preferred size set by componentResized lets the layout compute it from
            // the new buttons.
            thumbPanel.setPreferredSize(null);
            ArrayList<ImageButton> buttons = new ArrayList<>();
            scrollToButton = null;
            for (DefaultMutableTreeNode child : nodes) {
                ImageButton button = createButton(child);
                if (startEntry != null && startEntry.equals(button.getData())) {
                    scrollToButton = button;
                }
                buttons.add(button);
                thumbPanel.add(button);
            }
            // All buttons are queued in one call once they are in the grid, in node order.
            thumbQueue.addAll(buttons);
            thumbPanel.revalidate();
            thumbPanel.repaint();
            scrollPane.setViewportView(thumbPanel);
        } finally {
            BelvaBex.mainFrame.getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }
    
    /**
     * Raises the thumbnail's priority in processing queue.
     * @param b
     */
    public final void queueThumb(ImageButton b) {
        thumbQueue.moveToFront(b);
    }

    private ImageButton createButton(DefaultMutableTreeNode node) {
        // Only ImageRecord buttons listen to viewport changes, which is why clearThumbs and
        // showNodes find and remove listeners by that type.
        if (node.getUserObject() instanceof ImageRecord) {
            ImageRecord entry = (ImageRecord) node.getUserObject();
            ImageButton b = new ImageButton(entry, node);
            scrollPane.getViewport().addChangeListener(b);
            return b;
        } else {
            // Non-ImageRecord user objects are taken to be Strings and get no viewport listener.
            return new ImageButton((String) node.getUserObject(), node);
        }
    }

    /**
     * Low memory: stops further thumbnail loads until the next showNodes and drops the cached
     * full-size images.
     */
    public final void clearCache() {
        lowMem = true;
        ImageTree.getInstance().imageMap.clear();
    }

    /**
     * Sets the number of threads for thumbnail loading.
     * @param num
     */
    public static void setThumbThreads(int num) {
        threadCount = num;
    }

    /**
     * Lets the painter draw over the image in place, passing it as both source and target with
     * props sized to the whole image and carrying the record's name and path, then returns the
     * frame color the painter left in the props; under GraalHost the paint holds
     * ScriptBridge.lock.
     */
    public static Color renderPreviewColor(final BufferedImage image, final ImageRecord entry, Painter painter) {
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_GASP);
        PainterProps p = new PainterProps();
        p.update(0, 0, image.getWidth(), image.getHeight(),
                false, false, false, false,
                entry.name, entry.path,
                image.getWidth(), image.getHeight());
        if (BelvaBex.scriptHost instanceof GraalHost) {
            synchronized (ScriptBridge.lock) {
                painter.paint(new Gfx(g), image, image, p);
            }
        } else {
            painter.paint(new Gfx(g), image, image, p);
        }
        g.dispose();
        return p.frameColor;
    }

    /**
     * Sets the default image painter to be used for thumbnail processing.
     * @param painter
     */
    public final void setPainter(Painter painter) {
        this.painter = painter;
    }

    /**
     * Sets the secondary painter.
     * @param painter
     */
    public final void setPreviewPainter(Painter painter) {
        this.previewPainter = painter;
    }

    /**
     * Gets the secondary painter.
     */
    public final Painter getPreviewPainter() {
        return previewPainter;
    }
    
    /**
     * Creates a thumbnail image for display on a button.
     * @param b
     */
    public final void loadThumbnail(ImageButton b) {
        // Every exception is caught and only printed, leaving the button without an icon.
        try {
            ImageRecord entry = b.getData();
            if (entry == null) {
                return;
            }
            // The full path's hashCode picks two folder levels from its low two bytes; for example
            // a hash of 0x00ABCD12 gives folder 12 and then cd under thumbnailDir, and the mask
            // keeps negative hashes in 00 to ff too.
            if(BelvaBex.useCache && !entry.isProjectFile) {
                CacheSetup.setup();
                int fileHash = (entry.path + File.separator + entry.name).hashCode();
                int parent1 = fileHash & 0xFF;
                int parent2 = (fileHash >> 8) & 0xFF;
                StringBuilder sb = new StringBuilder(BelvaBex.thumbnailDir);
                sb.append(String.format("%02x", parent1));
                sb.append(File.separator);
                sb.append(String.format("%02x", parent2));
                File folder = new File(sb.toString());
                BufferedImage image = null;
                if(new File(folder, entry.name).exists()) {
                    image = ImageIO.read(new File(folder, entry.name));
                }
                // A cached image is already scaled, so decoding and resizing are skipped; the
                // painter draws on the image just read, which is not written back.
                if(image != null) {
                    if(painter != null) {
                        b.setFrameBackground(renderPreviewColor(image, entry, painter));
                    }
                    EventQueue.invokeLater(new ButtonIconSetter(b, image));
                    return;
                }
            }
            BufferedImage image = null;
            File f;
            // .xz entries are unpacked by ImageTree to a file marked for deletion when the JVM
            // exits; other files are read in place.
            if(entry.name.endsWith(".xz")) {
                f = ImageTree.extractXz(entry);
                f.deleteOnExit();
            } else {
                f = new File(entry.path, entry.name);
            }
            // Decoders are tried in a fixed order: the external graphics tool for gfxFileTypes,
            // the reader formats only when there is no embedded thumbnail, the extra formats, and
            // otherwise an embedded image chosen below.
            if(BelvaBex.gfxFileTypes.contains(entry.fileType)) {
                image = PhotoUtils.readImageWithGm(f.getAbsolutePath(), true);             
            } else if (!entry.hasThumbnailImage && PhotoUtils.containsObject(ImageTree.readerFormats, entry.fileType)) {
                try {
                    image = PhotoUtils.readImage(f, entry.orientation);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (PhotoUtils.containsObject(ImageTree.extraFormats, entry.fileType)) {
                try {
                    image = PhotoUtils.loadJimiImage(f.getAbsolutePath(), this);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                String thumbType = null;
                // The first flag that is set picks the embedded image; with none set, image stays
                // null and nothing is shown.
                if (entry.hasThumbnailImage) {
                    thumbType = "ThumbnailImage";
                } else if (entry.hasPreviewImage) {
                    thumbType = "PreviewImage";
                } else if (entry.hasJpgFromRaw) {
                    thumbType = "JpgFromRaw";
                } else if (entry.hasPicture) {
                    thumbType = "Picture";
                }
                if(thumbType != null) {
                    try {
                        image = PhotoUtils.readImageViaCommand(
                                f, entry.orientation, thumbType);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (image != null) {
                // Fits the image inside the cell minus the button insets, keeping its aspect
                // ratio. Example with insets of 2 on each side: the box is 121x90, a 4000x3000
                // image gives 121x90, and a 3000x4000 image first gives height 161, so it becomes
                // 67x90.
                double picRatio = (double) image.getWidth() / ((double) image.getHeight());
                Insets inset = b.getInsets();
                int newWidth = thumbWidth - inset.left - inset.right;
                int newHeight = thumbHeight - inset.top - inset.bottom;
                int w = newWidth;
                int h = (int) (newWidth / picRatio);
                if (h > newHeight) {
                    h = newHeight;
                    w = (int) (newHeight * picRatio);
                }
                // Very wide or tall images can round a side to 0, which BufferedImage rejects; a
                // 10000x1 image, for one, gives height 0 before this clamp.
                if (h <= 0) {
                    h = 1;
                }
                if (w <= 0) {
                    w = 1;
                }
                // ARGB is used when a painter will draw on the thumbnail, plain RGB otherwise.
                int imageType = (painter == null ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
                BufferedImage scaled = new BufferedImage(w, h, imageType);
                Graphics2D g = scaled.createGraphics();
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                        RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                g.drawImage(image, 0, 0, w, h, null);
                g.dispose();
                // Uses the same folder scheme as the lookup; the scaled image is written before
                // the painter draws, so the cache holds the unpainted version.
                if(BelvaBex.useCache && !entry.isProjectFile) {
                    CacheSetup.setup();
                    int fileHash = (entry.path + File.separator + entry.name).hashCode();
                    int parent1 = fileHash & 0xFF;
                    int parent2 = (fileHash >> 8) & 0xFF;
                    StringBuilder sb = new StringBuilder(BelvaBex.thumbnailDir);
                    sb.append(String.format("%02x", parent1));
                    sb.append(File.separator);
                    sb.append(String.format("%02x", parent2));
                    File folder = new File(sb.toString());
                    folder.mkdirs();
                    try (BufferedOutputStream cacheStream = new BufferedOutputStream(
                            new FileOutputStream(new File(folder, entry.name)))) {
                        ImageIO.write(scaled, "png", cacheStream);
                    }
                }
                if(painter != null) {
                    b.setFrameBackground(renderPreviewColor(scaled, entry, painter));
                }
                // The icon is set on the event dispatch thread, while the frame background above
                // is set from the calling thread.
                EventQueue.invokeLater(new ButtonIconSetter(b, scaled));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Singleton method
     *
     * @return Object instance
     */
    public static synchronized ThumbnailPanel getInstance() {
        // Synchronized lazy creation; the panel registers itself as its own component listener for
        // resize and show events.
        if (instance == null) {
            instance = new ThumbnailPanel();
            instance.addComponentListener(instance);
        }
        return instance;
    }

    @Override
    public void componentResized(ComponentEvent ce) {
        // Width is the panel's minus the vertical scroll bar, height comes from ThumbLayout's
        // preferredHeightForWidth at that width, and setting both preferred and actual size gives
        // the scroll pane the full extent to scroll over.
        int width = this.getSize().width;
        width -= scrollPane.getVerticalScrollBar().getWidth();
        int height = ((ThumbLayout) thumbPanel.getLayout()).preferredHeightForWidth(thumbPanel, width);
        Dimension dim = new Dimension(width, height);
        thumbPanel.setPreferredSize(dim);
        thumbPanel.setSize(dim);
    }

    @Override
    public void componentMoved(ComponentEvent ce) {
    }

    @Override
    public void componentShown(ComponentEvent ce) {
        // Brings the button that showNodes matched to startEntry into view once the panel becomes
        // visible.
        if (scrollToButton != null) {
            scrollPane.getViewport().scrollRectToVisible(
                    scrollToButton.getBounds());
        }
    }

    @Override
    public void componentHidden(ComponentEvent ce) {
    }
}
