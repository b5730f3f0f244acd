/*
 * Builds the tag tree over three 64x48 JPEGs in ~/tree-images (a.jpg Canon EOS, b.jpg Nikon D1,
 * c.jpg Canon R5) and checks grouping, filtering, two levels of tree tags, export from the root
 * popup, closing the Tree Tags dialog and renaming a custom tag. setUp fills the static BelvaBex
 * state once. Each test picks its tags with selectTags or the picker, and noFilters clears filter
 * groups after every test. build starts the build on the EDT, waits on a latch, then drains the
 * event queue so tree inserts are in place before the root is read. The last four tests skip the
 * tree and evaluate filter expressions directly against one fixed Make/Model pair.
 */
package belvabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Build Tree over JPEGs tagged with exiftool, Tree Tags, the folder popup's Export, and the filter
 * rules.
 */
class TreeBuildTest {
    static File images;

    @BeforeAll
    static void setUp() throws Exception {
        // A fixed folder under the home directory that is reused across runs; gm convert and
        // exiftool overwrite the three files each time.
        images = new File(System.getProperty("user.home"), "tree-images");
        images.mkdirs();
        image("a.jpg", "red", "Canon", "EOS");
        image("b.jpg", "blue", "Nikon", "D1");
        image("c.jpg", "green", "Canon", "R5");
        // set by main, which the tests do not run
        Field os = BelvaBex.class.getDeclaredField("osName");
        os.setAccessible(true);
        os.set(null, System.getProperty("os.name").toLowerCase());
        BelvaBex.mainFrame = new JFrame();
        // Unlike ThumbnailsTest, the exiftool path is fixed here and not looked up through the
        // shell.
        BelvaBex.exifToolFile = new File("/usr/bin/exiftool");
        BelvaBex.scanExtensions = "";
        // Only Make and Model are added, the two tags the builds and filters below use.
        BelvaBex.knownTags.addAll(Arrays.asList("Make", "Model"));
        BelvaBex.setImageFolders(new ArrayList<File>(Arrays.asList(images)));
        BelvaBex.applyScriptOptions();
    }

    @AfterEach
    void noFilters() {
        // Without this, a filter set by one test would shrink the tree built by the next.
        BelvaBex.setFilterGroups(null);
    }

    static void image(String name, String color, String make, String model) throws Exception {
        String path = new File(images, name).getPath();
        // Both tools must exit with 0, so a missing tool or failed tag write fails setUp at once.
        assertEquals(0, new ProcessBuilder("gm", "convert", "-size", "64x48", "xc:" + color, path).start().waitFor());
        assertEquals(0, new ProcessBuilder("exiftool", "-q", "-overwrite_original", "-Make=" + make, "-Model=" + model, path)
                .start().waitFor());
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Checks up to 300 times, 100 ms apart (about 30 s), then asserts, so a condition still
        // false fails the test instead of hanging it.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) Thread.sleep(100);
        assertTrue(done.getAsBoolean());
    }

    static DefaultMutableTreeNode build() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // startBuildTree is called on the EDT and given the latch's countDown as its done
        // callback.
        SwingUtilities.invokeAndWait(() -> BelvaBex.startBuildTree(done::countDown));
        assertTrue(done.await(30, TimeUnit.SECONDS));
        // The done callback can fire before the queued model inserts run; this empty task waits
        // behind them.
        SwingUtilities.invokeAndWait(() -> { }); // the queued inserts have run
        return (DefaultMutableTreeNode) ImageTree.getTreeModel().getRoot();
    }

    static List<String> children(DefaultMutableTreeNode node) {
        List<String> list = new ArrayList<String>();
        // DefaultMutableTreeNode.toString gives the user object's string, so this lists the labels
        // as the tree shows them.
        for (int i = 0; i < node.getChildCount(); i++) list.add(node.getChildAt(i).toString());
        return list;
    }

    @Test
    void buildTreeGroupsTheImagesByTheChosenTag() throws Exception {
        BelvaBex.selectTags("Make", false);
        DefaultMutableTreeNode root = build();
        assertEquals("Make", root.getUserObject());
        // Canon comes before Nikon, and Canon holds a.jpg and c.jpg, the two images with that
        // Make.
        assertEquals(Arrays.asList("Canon", "Nikon"), children(root));
        assertEquals(Arrays.asList("a.jpg", "c.jpg"), children((DefaultMutableTreeNode) root.getChildAt(0)));
    }

    @Test
    void aFilterDropsTheImagesThatDoNotMatch() throws Exception {
        BelvaBex.selectTags("Model", false);
        ArrayList<Filter> group = new ArrayList<Filter>();
        // "nikon" is lower case yet matches Nikon, since comparisons ignore case.
        group.add(new Filter("Make", FilterCondition.IS, "nikon"));
        BelvaBex.setFilterGroups(new ArrayList<ArrayList<Filter>>(Arrays.asList(group)));
        DefaultMutableTreeNode root = build();
        // With a filter set, the root label gets " (Filtered)" after the tag name.
        assertEquals("Model (Filtered)", root.getUserObject());
        assertEquals(Arrays.asList("D1"), children(root));
    }

    @Test
    void twoTreeTagsGiveTwoLevels() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            PickerPanel picker = new PickerPanel("tags.");
            // The "tags." picker takes the comma-separated list, so the tree gets Make as its
            // first level and Model as its second.
            picker.setValue("Make,Model", 10);
            new PickerPanelApplyTask(new JFrame[0], picker).start();
        });
        // The apply task runs in the background, so the test waits for it and then for its EDT
        // completion before reading selectedTags.
        await(() -> !ProgressTask.isAnyRunning());
        SwingUtilities.invokeAndWait(() -> { }); // onDone has run
        assertEquals(Arrays.asList("Make", "Model"), BelvaBex.selectedTags);
        DefaultMutableTreeNode canon = (DefaultMutableTreeNode) build().getChildAt(0);
        assertEquals(Arrays.asList("EOS", "R5"), children(canon));
        // Under Canon, the Model children are EOS then R5, and R5 holds only c.jpg.
        assertEquals(Arrays.asList("c.jpg"), children((DefaultMutableTreeNode) canon.getChildAt(1)));
    }

    @Test
    void rootPopupExportWritesTheFolderImagesToADirectory() throws Exception {
        BelvaBex.selectTags("Make", false);
        DefaultMutableTreeNode canon = (DefaultMutableTreeNode) build().getChildAt(0);
        File out = new File(System.getProperty("user.home"), "tree-export");
        out.mkdirs();
        // A 32x32 box fits 64x48 as 32x24, so the width is 32.
        BelvaBex.exportWidth = 32;
        BelvaBex.exportHeight = 32;
        BelvaBex.exportExif = true;
        SwingUtilities.invokeAndWait(() -> {
            ImageTree.RootPopup popup = new ImageTree.RootPopup(ImageTree.getInstance(), canon);
            // ExportAction is an inner class of RootPopup, so it is created through the popup
            // instance that holds the Canon node.
            new ExportTreeTask(popup.new ExportAction(), new JFrame[0], out).start();
        });
        await(() -> !ProgressTask.isAnyRunning());
        SwingUtilities.invokeAndWait(() -> { }); // onDone has run
        // Only the two Canon images are written; the list is sorted because File.list gives no set
        // order.
        assertEquals(Arrays.asList("a.jpg", "c.jpg"), Arrays.asList(out.list()).stream().sorted().toList());
        assertEquals(32, ImageIO.read(new File(out, "a.jpg")).getWidth());
        assertEquals("Canon", PhotoUtils.execAndCollect(BelvaBex.exifCommand("-s3", "-Make", new File(out, "c.jpg").getPath()))
                .lines.get(0));
    }

    @Test
    void closingTheTreeTagsDialogKeepsTheTags() throws Exception {
        BelvaBex.selectTags("Make", false);
        // invokeLater, not invokeAndWait: the action is still running while the test thread finds
        // the dialog and closes it.
        SwingUtilities.invokeLater(() -> new SetTagAction().actionPerformed(null));
        PickerPanel picker = CatalogTest.showing(PickerPanel.class, null);
        SwingUtilities.invokeAndWait(() -> {
            picker.setValue("Model", 10);
            Window dialog = SwingUtilities.getWindowAncestor(picker);
            // WINDOW_CLOSING mimics closing the window's frame instead of pressing OK, so the
            // Model value set in the picker must be dropped.
            dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
        });
        SwingUtilities.invokeAndWait(() -> { }); // the action has returned
        await(() -> !ProgressTask.isAnyRunning());
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(Arrays.asList("Make"), BelvaBex.selectedTags);
    }

    @Test
    void editingARuleUnderANewTagNameShowsTheNewTag() throws Exception {
        HashMap<String, ArrayList<CustomTagInfo>> tags = new HashMap<String, ArrayList<CustomTagInfo>>();
        tags.put("Brand", new ArrayList<CustomTagInfo>(Arrays.asList(new CustomTagInfo("Canon gear", null))));
        BelvaBex.setCustomTags(tags);
        CustomTagManagerPanel[] manager = new CustomTagManagerPanel[1];
        // The manager is built on the EDT from the custom tags holding Brand with one rule.
        SwingUtilities.invokeAndWait(() -> manager[0] = new CustomTagManagerPanel());
        BelvaBex.setCustomTags(new HashMap<String, ArrayList<CustomTagInfo>>());
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) manager[0].tree.getModel().getRoot();
        // The root's first child is the Brand tag node and its first child is the "Canon gear"
        // rule being edited.
        DefaultMutableTreeNode rule = (DefaultMutableTreeNode) root.getChildAt(0).getChildAt(0);
        // editNode shows a dialog, so it is queued with invokeLater and the test thread looks for
        // the showing CustomTagPanel.
        SwingUtilities.invokeLater(() -> manager[0].editNode(rule));
        CustomTagPanel panel = CatalogTest.showing(CustomTagPanel.class, null);
        SwingUtilities.invokeAndWait(() -> {
            ((JTextField) CatalogTest.find(panel, JTextField.class, null)).setText("Label");
            ((JOptionPane) SwingUtilities.getAncestorOfClass(JOptionPane.class, panel)).setValue(JOptionPane.OK_OPTION);
        });
        SwingUtilities.invokeAndWait(() -> { }); // editNode has returned
        assertEquals("Canon gear", manager[0].getCustomTags().get("Label").get(0).value);
        // Renaming the rule's tag to Label adds a Label node after Brand, and the rule now sits
        // under Label.
        assertEquals(Arrays.asList("Brand", "Label"), children(root));
        assertEquals(Arrays.asList("Canon gear"), children((DefaultMutableTreeNode) root.getChildAt(1)));
    }

    // Make is "Canon", Model "EOS R5"
    static boolean matches(ArrayList<Filter>... groups) {
        ArrayList<String> tags = new ArrayList<String>(Arrays.asList("Make", "Model"));
        ArrayList<String> values = new ArrayList<String>(Arrays.asList("Canon", "EOS R5"));
        return ExifPane.evaluateBooleanExpression(
                BelvaBex.buildFilterExpression(new ArrayList<ArrayList<Filter>>(Arrays.asList(groups)), tags, values));
    }

    /**
     * Sets matchAll and andWithPrevFilter on the given Filter objects themselves, so a filter
     * passed to two groups keeps the later settings.
     */
    static ArrayList<Filter> group(boolean matchAll, boolean andWithPrev, Filter... filters) {
        for (Filter f : filters) {
            f.matchAll = matchAll;
            f.andWithPrevFilter = andWithPrev;
        }
        return new ArrayList<Filter>(Arrays.asList(filters));
    }

    /**
     * A one-filter group on Make, joined to the group before it with AND.
     */
    static ArrayList<Filter> one(FilterCondition fc, String value) {
        return group(false, true, new Filter("Make", fc, value));
    }

    @Test
    void eachConditionComparesIgnoringCase() {
        // Every condition compares without case: CONTAINS "ANO" matches Canon, IS "can" does not,
        // and ENDS_WITH "NON" matches.
        assertTrue(matches(one(FilterCondition.CONTAINS, "ANO")));
        assertFalse(matches(one(FilterCondition.CONTAINS, "nik")));
        assertTrue(matches(one(FilterCondition.DOESNT_CONTAIN, "nik")));
        assertFalse(matches(one(FilterCondition.DOESNT_CONTAIN, "ano")));
        assertTrue(matches(one(FilterCondition.IS, "canon")));
        assertFalse(matches(one(FilterCondition.IS, "can")));
        assertTrue(matches(one(FilterCondition.ISNT, "can")));
        assertFalse(matches(one(FilterCondition.ISNT, "CANON")));
        assertTrue(matches(one(FilterCondition.STARTS_WITH, "can")));
        assertFalse(matches(one(FilterCondition.STARTS_WITH, "non")));
        assertTrue(matches(one(FilterCondition.ENDS_WITH, "NON")));
        assertFalse(matches(one(FilterCondition.ENDS_WITH, "can")));
    }

    @Test
    void aJavaScriptFilterSeesEachOfItsTags() {
        // Each comma-separated tag becomes a script variable; "EOS R5".indexOf('R5') is 4, which
        // is above 0.
        assertTrue(matches(group(false, true, new Filter("Make,Model", FilterCondition.JAVASCRIPT,
                "Make == 'Canon' && Model.indexOf('R5') > 0"))));
        assertFalse(matches(group(false, true, new Filter("Make,Model", FilterCondition.JAVASCRIPT,
                "Make == 'Canon' && Model == 'D1'"))));
    }

    @Test
    void matchAllNeedsEveryFilterMatchAnyOne() {
        Filter hit = new Filter("Make", FilterCondition.IS, "Canon");
        Filter miss = new Filter("Model", FilterCondition.IS, "D1");
        // hit matches and miss does not, so requiring all fails while requiring any one passes.
        assertFalse(matches(group(true, true, hit, miss)));
        assertTrue(matches(group(false, true, hit, miss)));
    }

    @Test
    void groupsJoinWithAndOrOr() {
        ArrayList<Filter> miss = one(FilterCondition.IS, "Nikon");
        // The andWithPrevFilter flag of the second group picks the join: Nikon AND Canon fails,
        // while Nikon OR Canon and Canon OR Nikon both pass.
        assertFalse(matches(miss, one(FilterCondition.IS, "Canon")));
        assertTrue(matches(miss, group(false, false, new Filter("Make", FilterCondition.IS, "Canon"))));
        assertTrue(matches(one(FilterCondition.IS, "Canon"), group(false, false, new Filter("Make", FilterCondition.IS, "Nikon"))));
    }
}
