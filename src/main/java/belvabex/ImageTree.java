package belvabex;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.tukaani.xz.XZInputStream;

import lorbefen.UserCancelException;

/**
 * The main image tree: one level per selected tag, images as leaves. Selecting a leaf shows the
 * image, selecting a folder shows its children as thumbnails.
 */
public class ImageTree extends FixedPopupJTree implements TreeSelectionListener {

    /** FileTypes ImageIO decodes. */
    static final String[] readerFormats = ImageIO.getReaderFormatNames();
    /** FileTypes left to the Jimi decoder. */
    static final String[] extraFormats = {"PCX", "PICT", "PSD", "ICO", "XBM", "XPM", "TGA", "RAS"};

    private static ImageTree instance;

    /** The node selected last, so a second click on it can switch views. */
    DefaultMutableTreeNode lastSelected;
    /** The panel of the running slide show, null when none runs. */
    ImagePanel slideShowPanel;
    /** The thread of the running slide show; the show's listeners interrupt it. */
    volatile Thread slideShowThread;
    /** Direction of the running slide show. */
    volatile boolean forward = true;
    /** Full-size images, loaded or being loaded, of the last few files viewed. */
    final MaxSizeHashMap<ImageRecord, Future<BufferedImage>> imageMap = new MaxSizeHashMap<ImageRecord, Future<BufferedImage>>();
    /** Loads full-size images in the background. */
    final ExecutorService pool = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "ImageLoader");
        // Daemon threads, so loads still pending never keep the JVM alive on exit.
        t.setDaemon(true);
        return t;
    });

    private ImageTree() {
        // A placeholder root until the first setRootLabel.
        super(new DefaultTreeModel(new DefaultMutableTreeNode("Images")));
        setCellRenderer(new SubstanceRenderer());
        // Registration lets the renderer's tooltips show.
        ToolTipManager.sharedInstance().registerComponent(this);
        addMouseListener(new TreeMouseHandler(this));
        addTreeSelectionListener(this);
    }

    public static synchronized ImageTree getInstance() {
        if (instance == null) {
            instance = new ImageTree();
        }
        return instance;
    }

    public static DefaultTreeModel getTreeModel() {
        return (DefaultTreeModel) getInstance().getModel();
    }

    /**
     * Empties the tree under a new root of that name, and the thumbnails of the old nodes; every
     * build starts here.
     */
    public static void setRootLabel(String label) {
        // Cleared before the root changes, so a later click cannot refer to a node of the old
        // tree.
        getInstance().lastSelected = null;
        getTreeModel().setRoot(new DefaultMutableTreeNode(label));
        ThumbnailPanel.getInstance().clearThumbs(false);
    }

    public static Enumeration preorderNodes() {
        return ((DefaultMutableTreeNode) getTreeModel().getRoot()).preorderEnumeration();
    }

    /**
     * Returns the first node, in preorder, whose user object equals the given one, or null.
     */
    public static DefaultMutableTreeNode findNodeByUserObject(Object userObject) {
        Enumeration nodes = preorderNodes();
        while (nodes.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
            // A null user object never matches. ImageRecord equality is by name and path, so an
            // equal new record finds the node.
            if (userObject != null && userObject.equals(node.getUserObject())) {
                return node;
            }
        }
        return null;
    }

    /**
     * Adds the images at and under the node, in tree order.
     */
    public static void collectImages(List<ImageRecord> list, DefaultMutableTreeNode node) {
        Enumeration nodes = node.preorderEnumeration();
        while (nodes.hasMoreElements()) {
            Object obj = ((DefaultMutableTreeNode) nodes.nextElement()).getUserObject();
            if (obj instanceof ImageRecord) {
                list.add((ImageRecord) obj);
            }
        }
    }

    /**
     * Adds a reference for each image at and under the node.
     */
    public static void collectFiles(DefaultMutableTreeNode node, ProgressTask task, ArrayList<FileRef> files)
            throws UserCancelException {
        Enumeration nodes = node.preorderEnumeration();
        while (nodes.hasMoreElements()) {
            // Checked for every node, so cancelling stops a large tree early by throwing
            // UserCancelException.
            task.checkCancelled();
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) nodes.nextElement();
            if (child.getUserObject() instanceof ImageRecord) {
                files.add(new FileRef(child));
            }
        }
    }

    /**
     * Writes the images under the node to the folder.
     * @param convert re-encode as JPEG with the export preferences (size, EXIF, painter); else
     * copy the files as they are
     * @param flat all images straight into the folder; else one subfolder per tree level below
     * the node
     * @param single only the node's own image, not its subtree
     */
    public static void exportNodes(DefaultMutableTreeNode node, File dir, ProgressTask task,
            boolean convert, boolean flat, boolean single) {
        ArrayList<DefaultMutableTreeNode> leaves = new ArrayList<DefaultMutableTreeNode>();
        Enumeration nodes = node.preorderEnumeration();
        while (nodes.hasMoreElements()) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) nodes.nextElement();
            if (child.getUserObject() instanceof ImageRecord) {
                leaves.add(child);
            }
            // With single, only the first preorder node, the node itself, is looked at. A folder
            // node then exports nothing.
            if (single) break;
        }
        for (DefaultMutableTreeNode leaf : leaves) {
            if (task != null && task.isCancelled()) return;
            ImageRecord entry = (ImageRecord) leaf.getUserObject();
            File target = dir;
            if (!flat) {
                // the labels of the folders between the node and the image
                Object[] path = leaf.getUserObjectPath();
                // Covers the levels from just below the node down to the leaf's parent. For
                // example, node "2020" and leaf path [root, 2020, Paris, img] give the subfolder
                // "Paris". Slashes become "_" so a label cannot make extra folders.
                for (int i = node.getLevel() + 1; i < path.length - 1; i++) {
                    target = new File(target, path[i].toString().replace('/', '_').replace('\\', '_'));
                }
            }
            target.mkdirs();
            File source = new File(entry.path, entry.name);
            if (task != null) task.setMessage(source.getAbsolutePath());
            try {
                // A plain copy keeps the original name and replaces an existing file.
                if (convert) exportImage(entry, source, target);
                else copyFile(source, new File(target, entry.name));
            } catch (IOException ex) {
                // The first failing file ends the whole export; the files after it are not
                // written.
                throw new RuntimeException(source.getAbsolutePath() + ": " + ex.getMessage(), ex);
            }
            if (task != null) task.advance();
        }
    }

    // writes one image as a JPEG sized, painted and tagged per the export preferences
    private static void exportImage(ImageRecord entry, File source, File dir) throws IOException {
        BufferedImage image = loadImage(entry, null);
        if (image == null) throw new IOException("Unable to read image.");
        int w = image.getWidth();
        int h = image.getHeight();
        if (!BelvaBex.exportOriginalSize && (w > BelvaBex.exportWidth || h > BelvaBex.exportHeight)) {
            // Shrinks only, keeping the aspect ratio. For example, 4000x3000 with a 1920x1080
            // limit gives min(0.48, 0.36) = 0.36, so 1440x1080.
            double scale = Math.min((double) BelvaBex.exportWidth / w, (double) BelvaBex.exportHeight / h);
            w = Math.max(1, (int) (w * scale));
            h = Math.max(1, (int) (h * scale));
        }
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        // Transparent pixels come out black.
        g.drawImage(image, 0, 0, w, h, Color.BLACK, null);
        Painter painter = ImagePanel.getInstance().getPainter();
        if (BelvaBex.exportPainter && painter != null) {
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_GASP);
            PainterProps props = new PainterProps();
            // The painter sees the whole output as both view and image, at offset 0,0 and not full
            // screen.
            props.update(0, 0, w, h, false, false, false, false, entry.name, entry.path, w, h);
            if (BelvaBex.scriptHost instanceof GraalHost) {
                synchronized (ScriptBridge.lock) {
                    // The output is passed as both the image and the scaled image, so the painter
                    // draws on the exported picture itself.
                    painter.paint(new Gfx(g), out, out, props);
                }
            } else {
                painter.paint(new Gfx(g), out, out, props);
            }
        }
        g.dispose();
        // ".xz" is removed before the extension is replaced, so "a.tif.xz" becomes "a.jpg". A
        // leading-dot name keeps its whole name. Sources sharing a base name in one folder write
        // the same .jpg.
        String name = entry.name.endsWith(".xz") ? entry.name.substring(0, entry.name.length() - 3) : entry.name;
        int dot = name.lastIndexOf('.');
        File file = new File(dir, (dot > 0 ? name.substring(0, dot) : name) + ".jpg");
        ImageIO.write(out, "jpg", file);
        if (BelvaBex.exportExif) {
            // the pixels are already turned upright, so the orientation is not copied
            PhotoUtils.execAndCollect(BelvaBex.exifCommand("-q", "-overwrite_original", "-tagsFromFile",
                    source.getAbsolutePath(), "-all:all", "--Orientation", file.getAbsolutePath()));
        }
    }

    /**
     * Appends one M3U line per image under the node: absolute paths for mode 0, else paths
     * relative to the playlist's folder.
     * @param single only the node's own image, not its subtree
     */
    public static void appendPlaylistEntries(DefaultMutableTreeNode node, File m3u, ProgressTask task,
            boolean single, StringBuilder sb, int mode) throws IOException, UserCancelException {
        ArrayList<ImageRecord> images = new ArrayList<ImageRecord>();
        // With single, a folder node adds no line.
        if (single) {
            if (node.getUserObject() instanceof ImageRecord) images.add((ImageRecord) node.getUserObject());
        } else {
            collectImages(images, node);
        }
        for (ImageRecord entry : images) {
            task.checkCancelled();
            File file = new File(entry.path, entry.name);
            if (mode == 0) {
                // "\n" line ends are written on every platform.
                sb.append(file.getAbsolutePath()).append("\n");
            } else {
                // The mode comes from the playlist dialog: 0 absolute, 1 relative.
                sb.append(PhotoUtils.relativePath(m3u.getParentFile(), file)).append("\n");
            }
            task.advance();
        }
    }

    /**
     * Decodes the full-size image, upright, the same way thumbnails are decoded.
     * @param comp observer for the Jimi decoder; the tree when null
     */
    public static BufferedImage loadImage(ImageRecord record, Component comp) throws IOException {
        File f;
        if (record.name.endsWith(".xz")) {
            // An .xz file is unpacked on every load. The temp file stays until the JVM exits.
            f = extractXz(record);
            f.deleteOnExit();
        } else {
            f = new File(record.path, record.name);
        }
        // The first decoder whose list holds the file type wins; embedded previews are the last
        // resort.
        if (BelvaBex.gfxFileTypes.contains(record.fileType)) {
            return PhotoUtils.readImageWithGm(f.getAbsolutePath(), false);
        } else if (PhotoUtils.containsObject(readerFormats, record.fileType)) {
            return PhotoUtils.readImage(f, record.orientation);
        } else if (PhotoUtils.containsObject(extraFormats, record.fileType)) {
            return PhotoUtils.loadJimiImage(f.getAbsolutePath(), comp != null ? comp : getInstance());
        }
        // the largest embedded image
        String type = null;
        // Order of preference: JpgFromRaw, PreviewImage, ThumbnailImage, Picture. Null is returned
        // when none is present.
        if (record.hasJpgFromRaw) {
            type = "JpgFromRaw";
        } else if (record.hasPreviewImage) {
            type = "PreviewImage";
        } else if (record.hasThumbnailImage) {
            type = "ThumbnailImage";
        } else if (record.hasPicture) {
            type = "Picture";
        }
        if (type == null) return null;
        return PhotoUtils.readImageViaCommand(f, record.orientation, type);
    }

    /**
     * Unpacks an .xz image into the temp folder and returns the unpacked file.
     */
    public static File extractXz(ImageRecord record) throws IOException {
        File tempDir = new File(BelvaBex.appDataDir + "temp");
        tempDir.mkdirs();
        // Expects the ".xz" suffix. For example, "img.tif.xz" unpacks to a file named
        // "xz<random>-img.tif", so the extension survives.
        String name = record.name.substring(0, record.name.length() - 3);
        File out = File.createTempFile("xz", "-" + name, tempDir);
        InputStream in = new XZInputStream(new FileInputStream(new File(record.path, record.name)));
        OutputStream os = new FileOutputStream(out);
        try {
            in.transferTo(os);
        } finally {
            PhotoUtils.closeQuietly(in);
            PhotoUtils.closeQuietly(os);
        }
        return out;
    }

    public static void copyFile(File source, File dest) throws IOException {
        // An existing target is overwritten.
        Files.copy(source.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Asks for a folder; null when cancelled.
     */
    public File chooseDestination(File current) {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle("Select Destination Folder");
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (current != null) chooser.setCurrentDirectory(current);
        if (chooser.showDialog(BelvaBex.mainFrame, "Select") != JFileChooser.APPROVE_OPTION) return null;
        return chooser.getSelectedFile();
    }

    /**
     * Asks for the .m3u file to write; null when cancelled.
     */
    public File choosePlaylistFile() {
        ExportFileChooser chooser = new ExportFileChooser(true, ".m3u");
        chooser.setDialogTitle("Save Playlist");
        chooser.setFileFilter(new PlaylistFileFilter());
        File current = BelvaBex.existingFile(AppPrefs.getInstance().getDefaultExportDir());
        if (current != null) chooser.setCurrentDirectory(current);
        if (chooser.showSaveDialog(BelvaBex.mainFrame) != JFileChooser.APPROVE_OPTION) return null;
        File file = chooser.getSelectedFile();
        // Appends ".m3u" unless the name already ends with it in any case, so "List.M3U" is kept.
        if (!file.getName().toLowerCase().endsWith(".m3u")) file = new File(file.getParent(), file.getName() + ".m3u");
        return file;
    }

    /**
     * Shows the images of the node (a leaf's folder) full screen, from start, or the given
     * buttons' images.
     * @param slideShowMode true: a plain key or a right click ends the show; false: the arrow keys
     * step and anything else ends it
     */
    public void startSlideShow(DefaultMutableTreeNode node, ImageRecord start, List buttons, boolean slideShowMode) {
        // A running show makes this return without doing anything.
        if (slideShowThread != null) return;
        // A leaf is replaced by its parent folder, so the show covers the leaf's siblings and
        // starts at it.
        if (node != null && node.isLeaf() && node.getParent() != null) {
            node = (DefaultMutableTreeNode) node.getParent();
        }
        // The show uses the main window's screen, or the default screen when there is no main
        // window.
        GraphicsDevice device = BelvaBex.mainFrame != null ? BelvaBex.mainFrame.getGraphicsConfiguration().getDevice()
                : GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
        JFrame frame = new JFrame();
        frame.setUndecorated(true);
        frame.getRootPane().setWindowDecorationStyle(JRootPane.NONE);
        frame.getContentPane().setBackground(Color.BLACK);
        slideShowPanel = new ImagePanel(true);
        // The show draws with the same painter as the main image panel.
        slideShowPanel.setPainter(ImagePanel.getInstance().getPainter());
        frame.getContentPane().add(slideShowPanel);
        SlideShowTask task = new SlideShowTask(this, new JFrame[0], buttons, node, start, frame, device);
        SlideShowKeyListener keys = new SlideShowKeyListener(this, slideShowMode, task);
        frame.addKeyListener(keys);
        // Both the frame and the panel listen, because either may hold the focus.
        slideShowPanel.addKeyListener(keys);
        slideShowPanel.addMouseListener(new SlideShowMouseListener(this, slideShowMode, task));
        device.setFullScreenWindow(frame);
        frame.setVisible(true);
        frame.requestFocus();
        task.start();
    }

    /**
     * Shows the images in turn, from start, every BelvaBex.delaySeconds seconds; runs until
     * the task is cancelled. An interrupt steps at once in the current direction.
     */
    public void runSlideShow(List<ImageRecord> list, ProgressTask task, final ImagePanel panel, ImageRecord start)
            throws IOException, UserCancelException {
        if (list.isEmpty()) return;
        // A start record not in the list (indexOf -1) starts at 0.
        int index = start != null ? Math.max(0, list.indexOf(start)) : 0;
        while (true) {
            task.checkCancelled();
            final ImageRecord entry = list.get(index);
            final BufferedImage image = loadImage(entry, panel);
            task.checkCancelled();
            // setImage runs on the event thread.
            SwingUtilities.invokeLater(() -> panel.setImage(image, true, true, entry));
            try {
                // The long multiply keeps a large delay from overflowing.
                Thread.sleep(BelvaBex.delaySeconds * 1000L);
            } catch (InterruptedException ex) {
                // An interrupt throws if the task was cancelled; otherwise it moves on at once.
                task.checkCancelled();
            }
            // Clears the interrupt flag before the next load. An interrupt arriving between the
            // sleep and here is dropped.
            Thread.interrupted();
            // Adding size - 1 steps back without going negative. For example, size 5 and index 0
            // going backward gives 4.
            index = (index + (forward ? 1 : list.size() - 1)) % list.size();
        }
    }

    /**
     * A leaf shows its image, a folder its children's thumbnails. Also called with null to show
     * the selection again.
     */
    @Override
    public void valueChanged(TreeSelectionEvent e) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) getLastSelectedPathComponent();
        // Null when the selection is cleared.
        if (node == null) return;
        lastSelected = node;
        if (node.getUserObject() instanceof ImageRecord) {
            DefaultMutableTreeNode next = node.getNextSibling();
            DefaultMutableTreeNode prev = node.getPreviousSibling();
            // A neighbour is passed only when it is an image; a folder sibling gives null.
            ImageRecord nextFile = next != null && next.getUserObject() instanceof ImageRecord ? (ImageRecord) next.getUserObject() : null;
            ImageRecord prevFile = prev != null && prev.getUserObject() instanceof ImageRecord ? (ImageRecord) prev.getUserObject() : null;
            new ImageViewerTask(this, new JFrame[] { BelvaBex.mainFrame }, (ImageRecord) node.getUserObject(), nextFile, prevFile).start();
        } else {
            showChildThumbnails(node);
        }
    }

    public void showChildThumbnails(DefaultMutableTreeNode node) {
        ArrayList<DefaultMutableTreeNode> children = new ArrayList<DefaultMutableTreeNode>();
        Enumeration e = node.children();
        while (e.hasMoreElements()) {
            children.add((DefaultMutableTreeNode) e.nextElement());
        }
        ImageRecord cached = MainPane.getInstance().setThumbnailMode(true, node, null);
        ThumbnailPanel.getInstance().showNodes(children, node, cached);
    }

    /**
     * The popup of the root and folder nodes: its actions work on every image under the node.
     */
    static class RootPopup extends JPopupMenu {
        final ImageTree tree;
        final DefaultMutableTreeNode rootNode;

        RootPopup(ImageTree tree, DefaultMutableTreeNode node) {
            this.tree = tree;
            this.rootNode = node;
            add(new ExportAction());
            add(new CopyTreeAction());
            add(new PlaylistAction());
            if (AppPrefs.getInstance().isAllowUpdates()) {
                JMenu keywordsItem = new JMenu("Keywords");
                // Mode numbers: 1 add, 2 remove, 0 replace all.
                keywordsItem.add(new KeywordAction("Add New", 1));
                keywordsItem.add(new KeywordAction("Remove Existing", 2));
                keywordsItem.add(new KeywordAction("Replace All", 0));
                add(keywordsItem);
            }
            if (BelvaBex.commands.size() > 0) {
                HashMap<String, JMenu> submenuMap = new HashMap<String, JMenu>();
                add(new JSeparator());
                for (String key : BelvaBex.commands.keySet()) {
                    String group = (String) BelvaBex.commands.get(key)[1];
                    // Shares ImagePopup's grouping, so both menus place commands the same way.
                    ImagePopup.addCommand(this, submenuMap, group, new CommandAction(key, group));
                }
            }
        }

        class ExportAction extends AbstractAction {
            final RootPopup popup = RootPopup.this;

            ExportAction() {
                super("Export");
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                File file = tree.chooseDestination(BelvaBex.existingFile(AppPrefs.getInstance().getDefaultExportDir()));
                if (file != null) {
                    BelvaBex.setExportDir(file);
                    new ExportTreeTask(this, new JFrame[] { BelvaBex.mainFrame }, file).start();
                }
            }
        }

        class CopyTreeAction extends AbstractAction {
            final RootPopup popup = RootPopup.this;

            CopyTreeAction() {
                super("Copy");
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                File file = tree.chooseDestination(BelvaBex.existingFile(AppPrefs.getInstance().getDefaultCopyDir()));
                if (file != null) {
                    BelvaBex.setCopyDir(file);
                    new CopyTreeTask(this, new JFrame[] { BelvaBex.mainFrame }, file).start();
                }
            }
        }

        class PlaylistAction extends AbstractAction {
            final RootPopup popup = RootPopup.this;

            PlaylistAction() {
                super("Create Playlist");
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                File file = tree.choosePlaylistFile();
                if (file != null) {
                    Object[] options = {"Absolute Paths", "Relative Paths"};
                    int playlistType = JOptionPane.showOptionDialog(BelvaBex.mainFrame,
                            "Select how you want the file paths to be saved.", "Playlist Type",
                            JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, options[0]);
                    // The returned index doubles as the playlist mode: 0 absolute, 1 relative.
                    if (playlistType != JOptionPane.CLOSED_OPTION) {
                        new PlaylistWriteTask(this, new JFrame[] { BelvaBex.mainFrame }, file, playlistType).start();
                    }
                }
            }
        }

        class KeywordAction extends AbstractAction {
            final int mode;

            KeywordAction(String name, int mode) {
                super(name);
                this.mode = mode;
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                String keywords = mode == 0 ? JOptionPane.showInputDialog(BelvaBex.mainFrame,
                        "Enter comma-delimited keywords (empty removes all)", "Replace All", JOptionPane.PLAIN_MESSAGE)
                        : JOptionPane.showInputDialog(BelvaBex.mainFrame, "Enter comma-delimited keywords",
                                (String) getValue(NAME), JOptionPane.PLAIN_MESSAGE);
                // Replace All accepts empty text, which removes every keyword; the other modes
                // need non-blank text.
                if (keywords != null && (mode == 0 || keywords.trim().length() > 0)) {
                    new ExifKeywordTask(new JFrame[] { BelvaBex.mainFrame }, null, rootNode, keywords, mode).start();
                }
            }
        }

        class CommandAction extends AbstractAction {
            final RootPopup popup = RootPopup.this;
            final String key;
            final String group;

            CommandAction(String key, String group) {
                super(key);
                this.key = key;
                this.group = group;
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                new RunCommandTask(this, BelvaBex.mainFrame).start();
            }
        }
    }
}
