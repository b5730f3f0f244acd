/*
 * Drives image viewing through the shared ImageTree, ImagePanel, MainPane, ExifPane and
 * ThumbnailPanel singletons, on three 640x480 blue JPEGs a, b and c that GraphicsMagick makes in a
 * new folder under user.home and that hang under one Folder node of the tree model. Only b carries
 * a Make tag, so the Exif pane's Make value shows whose tags were loaded. Background work is
 * waited on through ProgressTask.isAnyRunning, then an empty invokeAndWait lets queued UI updates
 * run. The image panel is sized 320x240 once, so a fitted 640x480 image shows at half size.
 */
package belvabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ImageViewTest {
    static File dir;
    static DefaultMutableTreeNode folder;
    static ImageRecord a, b, c;

    @BeforeAll
    static void setUp() throws Exception {
        Field os = BelvaBex.class.getDeclaredField("osName"); // main sets it
        os.setAccessible(true);
        os.set(null, System.getProperty("os.name").toLowerCase());
        BelvaBex.mainFrame = new JFrame();
        // run is called here before dir is set, and a null directory makes ProcessBuilder start in
        // the JVM's working directory; the trim drops the newline after the path.
        BelvaBex.exifToolFile = new File(run("sh", "-c", "command -v exiftool").trim());
        dir = Files.createTempDirectory(Path.of(System.getProperty("user.home")), "view").toFile();
        for (String n : new String[] {"a", "b", "c"}) {
            // Bare file names land in dir because run starts each command there.
            run("gm", "convert", "-size", "640x480", "xc:blue", n + ".jpg");
        }
        run("exiftool", "-q", "-overwrite_original", "-Make=Maker", "b.jpg");
        a = entry("a.jpg", "Horizontal (normal)");
        b = entry("b.jpg", "Horizontal (normal)");
        c = entry("c.jpg", "Horizontal (normal)");
        SwingUtilities.invokeAndWait(() -> {
            folder = new DefaultMutableTreeNode("Folder");
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) ImageTree.getTreeModel().getRoot();
            // insertNodeInto, rather than adding to the node, makes the model tell the tree about
            // each new node.
            ImageTree.getTreeModel().insertNodeInto(folder, root, root.getChildCount());
            for (ImageRecord e : new ImageRecord[] {a, b, c}) {
                ImageTree.getTreeModel().insertNodeInto(new DefaultMutableTreeNode(e), folder, folder.getChildCount());
            }
            // A 320x240 panel fits 640x480 images at exactly half, which the selection test
            // checks.
            ImagePanel.getInstance().setSize(320, 240);
        });
    }

    static String run(String... cmd) throws Exception {
        // Errors are merged into the returned output, and the exit code is not checked.
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor();
        return out;
    }

    /** An image as the tree builders make it: FileName, Directory, Orientation, FileType. */
    static ImageRecord entry(String name, String orientation) {
        return new ImageRecord(name, dir.getPath(), orientation, "JPEG", "-", "-", "-", null, "-");
    }

    static void await(BooleanSupplier done) throws Exception {
        // Waits at most 200 rounds of 50 ms, about 10 seconds, and asserts nothing; callers check
        // the state after it.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        SwingUtilities.invokeAndWait(() -> { });
    }

    static void awaitTasks() throws Exception {
        await(() -> !ProgressTask.isAnyRunning());
    }

    static void paint(ImagePanel panel) {
        // Painting into an offscreen image of the panel's size works out the painted state without
        // a screen.
        panel.paint(new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB).createGraphics());
    }

    @Test
    void selectingALeafShowsItsImageAndTagsAndPreloadsItsNeighbours() throws Exception {
        // Child 1 of Folder is b, whose neighbours are a and c.
        SwingUtilities.invokeAndWait(() -> ImageTree.getInstance().setSelectionPath(new TreePath(((DefaultMutableTreeNode) folder.getChildAt(1)).getPath())));
        awaitTasks();
        ImagePanel panel = ImagePanel.getInstance();
        assertEquals(b, panel.getData());
        assertEquals("Image", MainPane.getInstance().getCurrentPanelName());
        // 640x480 fitted into the 320x240 panel gives 320x240.
        assertEquals(320, panel.scaledWidth);
        assertEquals(240, panel.scaledHeight);
        assertEquals("Maker", ExifPane.getInstance().getTagValue("Make"));
        // get blocks until each neighbour's preload Future completes, then the image must not be
        // null.
        assertNotNull(ImageTree.getInstance().imageMap.get(a).get());
        assertNotNull(ImageTree.getInstance().imageMap.get(c).get());
    }

    @Test
    void hoveringAThumbnailShowsItsTagsAndADoubleClickOpensItWithThem() throws Exception {
        ImageButton button = new ImageButton(b, (DefaultMutableTreeNode) folder.getChildAt(1));
        SwingUtilities.invokeAndWait(() -> {
            ImageTree.getInstance().clearSelection();
            MainPane.getInstance().setThumbnailMode(true, folder, null);
        });
        // handleHover is called directly instead of sending a mouse event.
        button.handleHover();
        awaitTasks();
        assertEquals("Maker", ExifPane.getInstance().getTagValue("Make"));
        // A click count of 2 makes the event a double click.
        SwingUtilities.invokeAndWait(() -> button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_CLICKED, 0,
                InputEvent.BUTTON1_DOWN_MASK, 5, 5, 2, false, MouseEvent.BUTTON1)));
        awaitTasks();
        assertEquals(b, ImagePanel.getInstance().getData());
        assertEquals("Maker", ExifPane.getInstance().getTagValue("Make"));
        SwingUtilities.invokeAndWait(() -> ImageTree.getInstance().clearSelection());
    }

    @Test
    void anImageWhosePreloadFailedLoadsWhenViewedAndIsPreloadedAgain() throws Exception {
        ImageRecord w = entry("w.jpg", "Horizontal (normal)");
        ImageRecord x = entry("x.jpg", "Horizontal (normal)");
        ImageRecord y = entry("y.jpg", "Horizontal (normal)");
        // Only x exists when it is selected, so the preloads of w and y fail.
        run("gm", "convert", "-size", "64x48", "xc:red", "x.jpg");
        DefaultMutableTreeNode[] nodes = new DefaultMutableTreeNode[3];
        SwingUtilities.invokeAndWait(() -> {
            DefaultMutableTreeNode parent = new DefaultMutableTreeNode("Copying");
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) ImageTree.getTreeModel().getRoot();
            ImageTree.getTreeModel().insertNodeInto(parent, root, root.getChildCount());
            ImageRecord[] entries = {w, x, y};
            for (int i = 0; i < 3; i++) {
                nodes[i] = new DefaultMutableTreeNode(entries[i]);
                ImageTree.getTreeModel().insertNodeInto(nodes[i], parent, i);
            }
            ImageTree.getInstance().setSelectionPath(new TreePath(nodes[1].getPath()));
        });
        awaitTasks();
        // w and y are not there yet, so their preloads fail
        java.util.Map<ImageRecord, java.util.concurrent.Future<BufferedImage>> map = ImageTree.getInstance().imageMap;
        // Both failed preloads are waited out before their files appear, so viewing w must load it
        // again.
        await(() -> map.get(w).isDone() && map.get(y).isDone());
        run("gm", "convert", "-size", "64x48", "xc:red", "w.jpg");
        run("gm", "convert", "-size", "64x48", "xc:red", "y.jpg");
        ImagePanel panel = ImagePanel.getInstance();
        SwingUtilities.invokeAndWait(() -> ImageTree.getInstance().setSelectionPath(new TreePath(nodes[0].getPath())));
        awaitTasks();
        // The panel is painted before the scaled copy is checked.
        SwingUtilities.invokeAndWait(() -> paint(panel));
        assertEquals(w, panel.getData());
        assertNotNull(panel.getScaledImageCopy());
        SwingUtilities.invokeAndWait(() -> ImageTree.getInstance().setSelectionPath(new TreePath(nodes[1].getPath())));
        awaitTasks();
        assertEquals(x, panel.getData());
        // Selecting x again preloads its neighbour y, which now loads.
        assertNotNull(map.get(y).get());
    }

    @Test
    void theWheelZoomsAroundTheMouseAndTheMiddleButtonTogglesFullSize() throws Exception {
        ImagePanel panel = ImagePanel.getInstance();
        SwingUtilities.invokeAndWait(() -> {
            panel.setImage(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), true, false, a);
            // The mouse is moved to (80,60) first; the wheel event then carries a negative
            // rotation at that point.
            panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_MOVED, 0, 0, 80, 60, 0, false));
            panel.dispatchEvent(new MouseWheelEvent(panel, MouseEvent.MOUSE_WHEEL, 0, 0, 80, 60, 0, false,
                    MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -50));
            paint(panel);
        });
        // 1.5 times the fitted size; the point under the mouse, a quarter in, stays put.
        assertEquals(480, panel.scaledWidth);
        // Fitted at 320 wide, x 80 is a quarter in; at 480 a quarter is 120, so the image's left
        // edge moves to 80 - 120 = -40.
        assertEquals(80 - 480 / 4, panel.imageX);
        assertTrue(panel.zooming);
        // zooming drops back to false after a while, and the zoomed width stays 480.
        await(() -> !panel.zooming);
        assertEquals(480, panel.scaledWidth);
        SwingUtilities.invokeAndWait(() -> panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0,
                InputEvent.BUTTON2_DOWN_MASK, 80, 60, 1, false, MouseEvent.BUTTON2)));
        // A middle press on the zoomed image goes back to the fitted 320.
        assertEquals(320, panel.scaledWidth);
        SwingUtilities.invokeAndWait(() -> panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0,
                InputEvent.BUTTON2_DOWN_MASK, 80, 60, 1, false, MouseEvent.BUTTON2)));
        // A second middle press shows the full 640 width and sets maxScale.
        assertEquals(640, panel.scaledWidth);
        assertTrue(panel.maxScale);
    }

    static void press(ImagePanel panel, int key) {
        // Calls the panel's key listeners directly instead of going through the event queue.
        for (KeyListener l : panel.getKeyListeners()) {
            l.keyPressed(new KeyEvent(panel, KeyEvent.KEY_PRESSED, 0, 0, key, KeyEvent.CHAR_UNDEFINED));
        }
    }

    @Test
    void ctrlFShowsTheFolderAtThePreferenceDelayUntilAKeyIsPressed() throws Exception {
        // The show should step every second; the timing check leaves 100 ms of slack.
        BelvaBex.delaySeconds = 1; // seconds, as Preferences sets it
        SwingUtilities.invokeAndWait(() -> {
            MainPane.getInstance().setThumbnailMode(false, null, b);
            ImagePanel.getInstance().setImage(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), true, false, b);
            new SlideShowAction(null, "View").actionPerformed(null);
        });
        ImageTree tree = ImageTree.getInstance();
        await(() -> tree.slideShowPanel != null && b.equals(tree.slideShowPanel.getData()));
        long start = System.currentTimeMillis();
        await(() -> c.equals(tree.slideShowPanel.getData()));
        long shown = System.currentTimeMillis() - start;
        // Escape ends the show, after which slideShowPanel is null.
        SwingUtilities.invokeAndWait(() -> press(tree.slideShowPanel, KeyEvent.VK_ESCAPE));
        awaitTasks();
        assertNull(tree.slideShowPanel);
        assertTrue(shown >= 900, shown + " ms");
    }

    @Test
    void thePopupSlideshowShowsTheSelectedThumbnailsAndTheArrowsStep() throws Exception {
        // A 600 second delay keeps the show from stepping by itself, so only the arrow keys move
        // it.
        BelvaBex.delaySeconds = 600;
        SwingUtilities.invokeAndWait(() -> {
            ImageTree.getInstance().showChildThumbnails(folder);
            List<ImageButton> all = new ArrayList<>();
            // Earlier selections are cleared so only a and c end up selected.
            for (ImageButton button : ThumbnailPanel.getInstance().getSelectedButtons()) {
                button.setSelected(false);
            }
            java.awt.Container grid = (java.awt.Container) ThumbnailPanel.getInstance().scrollPane.getViewport().getView();
            for (java.awt.Component comp : grid.getComponents()) {
                all.add((ImageButton) comp);
            }
            all.get(0).setSelected(true);
            all.get(2).setSelected(true);
            new SlideDialog(new File[] {all.get(0).getFile(), all.get(2).getFile()}, BelvaBex.mainFrame).run();
        });
        ImageTree tree = ImageTree.getInstance();
        await(() -> tree.slideShowPanel != null && a.equals(tree.slideShowPanel.getData()));
        SwingUtilities.invokeAndWait(() -> press(tree.slideShowPanel, KeyEvent.VK_RIGHT));
        // With two slides, Right from a goes to c and Right from c goes back to a.
        await(() -> c.equals(tree.slideShowPanel.getData()));
        assertEquals(c, tree.slideShowPanel.getData());
        SwingUtilities.invokeAndWait(() -> press(tree.slideShowPanel, KeyEvent.VK_RIGHT));
        await(() -> a.equals(tree.slideShowPanel.getData()));
        assertEquals(a, tree.slideShowPanel.getData());
        // Space also ends the show.
        SwingUtilities.invokeAndWait(() -> press(tree.slideShowPanel, KeyEvent.VK_SPACE));
        awaitTasks();
        assertNull(tree.slideShowPanel);
    }

    @Test
    void popupCopyPutsTheImageOnTheClipboard() throws Exception {
        new ImageRenderTask(new RenderContext(a), BelvaBex.mainFrame).start();
        awaitTasks();
        Image copied = (Image) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.imageFlavor);
        // The copied image keeps a's full 640 width.
        assertEquals(640, copied.getWidth(null));
    }

    @Test
    void popupExportWritesTheImageToTheFolder() throws Exception {
        File out = new File(dir, "export");
        // The export writes a.jpg into the out folder, which the read then checks.
        new ExportImageTask(new ExportContext(a), new JFrame[0], out).start();
        awaitTasks();
        assertNotNull(ImageIO.read(new File(out, "a.jpg")));
    }

    @Test
    void popupDeleteRemovesTheFileAndItsNode() throws Exception {
        run("gm", "convert", "-size", "64x48", "xc:red", "d.jpg");
        ImageRecord d = entry("d.jpg", "Horizontal (normal)");
        SwingUtilities.invokeAndWait(() -> {
            ImageTree.getTreeModel().insertNodeInto(new DefaultMutableTreeNode(d), folder, folder.getChildCount());
            // d is shown in the image panel, so deleting it must also clear the panel.
            MainPane.getInstance().setThumbnailMode(false, null, d);
        });
        new DeleteFileTask(new DeleteContext(d), new JFrame[0], false).start();
        awaitTasks();
        assertFalse(new File(dir, "d.jpg").exists());
        assertNull(ImageTree.findNodeByUserObject(d));
        assertNull(ImagePanel.getInstance().getData());
    }

    @Test
    void editKeywordsSetsTheTrimmedListAndAnEmptyListClearsThem() throws Exception {
        run("exiftool", "-q", "-overwrite_original", "-Keywords=old", "c.jpg");
        // The text is split on commas, trimmed, and empty items dropped, so exiftool reads back
        // "sun,sea,beach" with "," as its list separator.
        new KeywordUpdateTask(new KeywordContext(c), new JFrame[0], " sun, sea ,,beach").start();
        awaitTasks();
        assertEquals("sun,sea,beach", run("exiftool", "-s3", "-sep", ",", "-Keywords", "c.jpg").trim());
        // The Exif pane lists the same keywords joined by a comma and a space.
        assertEquals("sun, sea, beach", ExifPane.getInstance().getTagValue("Keywords"));
        // An empty text removes the keywords, so exiftool prints nothing for the tag.
        new KeywordUpdateTask(new KeywordContext(c), new JFrame[0], "").start();
        awaitTasks();
        assertEquals("", run("exiftool", "-s3", "-Keywords", "c.jpg").trim());
    }

    @Test
    void scriptCommandsGetTheImageFileAndTheirKeyAndGroup() throws Exception {
        List<Object> got = new ArrayList<>();
        // The command records the full path of its first file, the label and the group, to check
        // what it is handed.
        Command cmd = (files, label, group) -> {
            got.add(files[0].dir + File.separator + files[0].name);
            got.add(label);
            got.add(group);
        };
        // A commands entry holds the command and its group; it is removed again after the task so
        // later tests do not see it.
        BelvaBex.commands.put("Mark", new Object[] {cmd, "Tools"});
        new CommandExecuteTask(new CommandContext(a, "Mark", "Tools"), BelvaBex.mainFrame).start();
        awaitTasks();
        BelvaBex.commands.remove("Mark");
        assertEquals(List.of(new File(dir, "a.jpg").getPath(), "Mark", "Tools"), got);
    }

    @Test
    void theOrientationTurnsTheLoadedImageUpright() throws Exception {
        // Rotate 90 CW turns the 640x480 image to 480 wide, Rotate 180 keeps 640, and the normal
        // orientation leaves it as is.
        assertEquals(480, ImageTree.loadImage(entry("a.jpg", "Rotate 90 CW"), null).getWidth());
        assertEquals(640, ImageTree.loadImage(entry("a.jpg", "Rotate 180"), null).getWidth());
        assertEquals(640, ImageTree.loadImage(a, null).getWidth());
    }
}
