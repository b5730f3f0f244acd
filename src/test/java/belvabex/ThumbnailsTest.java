/*
 * Tests thumbnail loading and caching, export, playlists, grid layout, keyword edits, clipboard
 * copy and delete, working on images made with gm and exiftool in a temporary folder under the
 * home directory. setUp fills static BelvaBex fields and makes one 640x480 blue JPEG tagged
 * Make=Maker, and image() copies it under a new name for each test. The helpers add records as
 * children of the shared tree model's root and wrap them in ImageButtons. await blocks until no
 * ProgressTask runs and the event queue has drained. All tests share static state (the tree model,
 * BelvaBex flags, the ThumbnailPanel singleton), so flags one test sets stay set for the next
 * unless it clears them.
 */
package belvabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ThumbnailsTest {
    static File dir;

    @BeforeAll
    static void setUp() throws Exception {
        // osName is private and static, so it can only be written through reflection after
        // setAccessible; null is the receiver for a static field.
        Field os = BelvaBex.class.getDeclaredField("osName"); // main sets it
        os.setAccessible(true);
        os.set(null, System.getProperty("os.name").toLowerCase());
        // dir is still null at this point, so run starts the shell in the JVM's own working
        // directory, as ProcessBuilder does for a null directory; trim drops the newline that
        // command -v prints.
        BelvaBex.exifToolFile = new File(run("sh", "-c", "command -v exiftool").trim());
        dir = Files.createTempDirectory(Path.of(System.getProperty("user.home")), "thumbs").toFile();
        // This 640x480 JPEG is the source that image() copies, and its 4:3 shape drives the sizes
        // checked later.
        run("gm", "convert", "-size", "640x480", "xc:blue", new File(dir, "big.jpg").getPath());
        // -overwrite_original stops exiftool from leaving a backup copy beside the file; the
        // export test later reads this Make value back.
        run("exiftool", "-q", "-overwrite_original", "-Make=Maker", new File(dir, "big.jpg").getPath());
    }

    /**
     * Merges stderr into stdout and reads the whole output before waitFor, so one string holds
     * both streams; the exit code is not checked.
     */
    static String run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor();
        return out;
    }

    /**
     * Files.copy without options throws if the target exists, so each name can be used only once
     * per temporary folder.
     */
    static File image(String name) throws Exception {
        File f = new File(dir, name);
        Files.copy(new File(dir, "big.jpg").toPath(), f.toPath());
        return f;
    }

    /** An image as the tree builders make it: FileName, Directory, Orientation, FileType, has-preview flags. */
    static ImageRecord entry(File f, String type, String preview) {
        return new ImageRecord(f.getName(), f.getParent(), "Horizontal (normal)", type, preview, "-", "-", null, "-");
    }

    /** Buttons of images that are children of the tree's root. */
    static List<ImageButton> buttons(ImageRecord... entries) {
        // Each node is appended as the last child of the shared root through insertNodeInto, so
        // the model fires its insert events; nodes from earlier tests stay in the tree.
        List<ImageButton> list = new ArrayList<>();
        for (ImageRecord e : entries) {
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(e);
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) ImageTree.getTreeModel().getRoot();
            ImageTree.getTreeModel().insertNodeInto(node, root, root.getChildCount());
            list.add(new ImageButton(e, node));
        }
        return list;
    }

    /**
     * Polls every 50 ms with no time limit; the empty invokeAndWait then lets events queued before
     * it, such as a task's completion handling, run before the caller asserts.
     */
    static void await() throws Exception {
        while (ProgressTask.isAnyRunning()) {
            Thread.sleep(50);
        }
        SwingUtilities.invokeAndWait(() -> { });
    }

    static int thumbCount() {
        // The scroll pane's viewport view is the container holding the thumbnail buttons, so its
        // component count is the number of thumbnails shown.
        return ((Container) ThumbnailPanel.getInstance().scrollPane.getViewport().getView()).getComponentCount();
    }

    static String keywords(File f) throws Exception {
        // -s3 prints only the value and -sep joins list items with a bare comma, so two keywords
        // read back as "a,b" and a file without keywords gives an empty string.
        return run("exiftool", "-s3", "-sep", ",", "-Keywords", f.getPath()).trim();
    }

    @Test
    void thumbnailsComeFromImageIoGmJimiAndEmbeddedPreviewsAndAreCached() throws Exception {
        run("gm", "convert", "-size", "64x48", "xc:red", "a.pcx");
        run("gm", "convert", "-size", "64x48", "xc:red", "b.tga"); // TGA and PSD go to Jimi
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_3BYTE_BGR), "psd", new File(dir, "c.psd"));
        run("gm", "convert", "-size", "160x120", "xc:green", "small.jpg");
        run("exiftool", "-q", "-o", "raw.mie", "-PreviewImage<=small.jpg", "big.jpg");
        // PCX is added to gfxFileTypes before loading, and the loop below expects a non-null icon
        // for a.pcx.
        BelvaBex.gfxFileTypes.add("PCX");
        BelvaBex.useCache = true;
        ImageRecord jpeg = entry(image("thumb.jpg"), "JPEG", "-");
        ImageRecord[] entries = {jpeg, entry(new File(dir, "a.pcx"), "PCX", "-"),
            entry(new File(dir, "b.tga"), "TGA", "-"), entry(new File(dir, "c.psd"), "PSD", "-"),
            entry(new File(dir, "raw.mie"), "MIE", "(Binary data)")};
        for (ImageButton b : buttons(entries)) {
            ThumbnailPanel.getInstance().loadThumbnail(b);
            // Drains events queued by loadThumbnail before the icon is read.
            SwingUtilities.invokeAndWait(() -> { });
            Icon icon = b.getIcon();
            assertNotNull(icon, b.getData().name);
            // The bound is the 125x94 cell; for example 640x480 scaled to a width of 125 gives a
            // height of 93.75, which fits within 94.
            assertTrue(icon.getIconWidth() <= 125 && icon.getIconHeight() <= 94);
        }
        // The cache path comes from the hash of the full path: the low byte names the first folder
        // and the next byte the second, so h = 0x1234ABCD gives "cd", a separator, then "ab".
        int h = (jpeg.path + File.separator + jpeg.name).hashCode();
        File cached = new File(BelvaBex.thumbnailDir + String.format("%02x%s%02x", h & 0xFF, File.separator, (h >> 8) & 0xFF), jpeg.name);
        assertNotNull(ImageIO.read(cached));
        // Switched back off so later tests do not read or write the cache.
        BelvaBex.useCache = false;
    }

    @Test
    void exportWritesTheImagesAtThePreferenceSizeWithTheirExif() throws Exception {
        // A 320x320 box fits 640x480 as 320x240, which is why only the width is asserted.
        BelvaBex.exportWidth = 320;
        BelvaBex.exportHeight = 320;
        BelvaBex.exportExif = true;
        File out = new File(dir, "export");
        new ExportSelectionTask(buttons(entry(image("exp.jpg"), "JPEG", "-")), new JFrame[0], out).start();
        await();
        File f = new File(out, "exp.jpg");
        assertEquals(320, ImageIO.read(f).getWidth());
        assertEquals("Maker", run("exiftool", "-s3", "-Make", f.getPath()).trim());
    }

    @Test
    void playlistsHoldAbsoluteOrPlaylistRelativePaths() throws Exception {
        File img = image("list.jpg");
        List<ImageButton> list = buttons(entry(img, "JPEG", "-"));
        File sub = new File(dir, "lists");
        sub.mkdirs();
        File abs = new File(dir, "abs.m3u");
        File rel = new File(sub, "rel.m3u");
        // Mode 0 writes the absolute path and mode 1 writes it relative to the playlist's folder;
        // both tasks are started before one await covers both.
        new PlaylistTask(list, new JFrame[0], 0, abs).start();
        new PlaylistTask(list, new JFrame[0], 1, rel).start();
        await();
        assertEquals(img.getAbsolutePath() + "\n", Files.readString(abs.toPath()));
        // rel.m3u sits in lists/, one level below the image, so its entry starts with "..".
        assertEquals(".." + File.separator + "list.jpg\n", Files.readString(rel.toPath()));
    }

    @Test
    void theComputedGridHeightReachesTheLastLaidOutRow() {
        JPanel grid = new JPanel(new ThumbLayout(125, 94));
        grid.add(new JButton());
        grid.add(new JButton());
        grid.setSize(257, 500); // room for two cells but not for the gap after the second
        grid.doLayout();
        int bottom = grid.getComponent(1).getY() + grid.getComponent(1).getHeight();
        // preferredHeightForWidth must end exactly at the bottom of the last button placed by
        // doLayout, whether or not the second one wrapped.
        assertEquals(bottom, ((ThumbLayout) grid.getLayout()).preferredHeightForWidth(grid, 257));
    }

    @Test
    void keywordsAreAddedRemovedAndReplacedInTheFiles() throws Exception {
        File img = image("kw.jpg");
        List<ImageButton> list = buttons(entry(img, "JPEG", "-"));
        // The first item of each step is the mode: 1 adds, 2 removes, 0 replaces. Traced: add "a,
        // b" gives a,b (the space is dropped), add c gives a,b,c, remove b gives a,c, replace with
        // "x,y" gives x,y, and replace with "" clears them.
        String[][] steps = {{"1", "a, b"}, {"1", "c"}, {"2", "b"}, {"0", "x,y"}, {"0", ""}};
        String[] expected = {"a,b", "a,b,c", "a,c", "x,y", ""};
        for (int i = 0; i < steps.length; i++) {
            new ExifKeywordTask(new JFrame[0], list, null, steps[i][1], Integer.parseInt(steps[i][0])).start();
            await();
            assertEquals(expected[i], keywords(img), "step " + i);
        }
    }

    @Test
    void copyPutsTheFilesOnTheClipboard() throws Exception {
        File img = image("copy.jpg");
        new ImageActionTask(buttons(entry(img, "JPEG", "-")), new JFrame[0]).start();
        await();
        List<?> files = (List<?>) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.javaFileListFlavor);
        // The system clipboard must hold exactly the copied file as a java.io.File list.
        assertEquals(List.of(img), files);
    }

    @Test
    void deleteRemovesTheFileItsNodeAndItsThumbnail() throws Exception {
        File img = image("del.jpg");
        ImageRecord e = entry(img, "JPEG", "-");
        List<ImageButton> list = buttons(e);
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) ImageTree.getTreeModel().getRoot();
        SwingUtilities.invokeAndWait(() -> {
            // Set inside the EDT block before the panel is put into thumbnail mode.
            BelvaBex.mainFrame = new JFrame();
            MainPane.getInstance().setThumbnailMode(true, root, null);
            ArrayList<DefaultMutableTreeNode> nodes = new ArrayList<>();
            nodes.add(ImageTree.findNodeByUserObject(e));
            ThumbnailPanel.getInstance().showNodes(nodes, root, null);
            // Showing the same nodes twice must leave one thumbnail and, below, one ImageButton
            // listening on the viewport, not two.
            ThumbnailPanel.getInstance().showNodes(nodes, root, null); // the folder shown again
        });
        assertEquals(1, thumbCount());
        int listening = 0;
        for (javax.swing.event.ChangeListener l : ThumbnailPanel.getInstance().scrollPane.getViewport().getChangeListeners()) {
            listening += l instanceof ImageButton ? 1 : 0;
        }
        assertEquals(1, listening);
        new DeleteFilesTask(list, new JFrame[0], false).start();
        await();
        assertFalse(img.exists());
        // After the delete, the file, its tree node and its thumbnail must all be gone.
        assertEquals(null, ImageTree.findNodeByUserObject(e));
        assertEquals(0, thumbCount());
    }
}
