/*
 * Exercises the Exif pane and the Custom Tag Manager against one JPEG made once by GraphicsMagick,
 * with Make set to Acme and a small blue JPEG embedded as its ThumbnailImage. show reads that
 * file's metadata lines through PhotoUtils and loads them into the shared ExifPane singleton on
 * the EDT, so each test sees the same pane refilled. Custom tags live in static BelvaBex state,
 * are built with define and rule, and are emptied after every test. Dialogs opened by the code
 * under test are answered from daemon threads that poll for the window, so a poller must be
 * started before the call that opens it.
 */
package belvabex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Exif pane's jobs (tag list, computed section, popups, user tabs) and the Custom Tag Manager. */
class ExifPaneTest {

	@TempDir
	static Path dir;
	static File img, thumb;

	@BeforeAll
	static void makeImage() throws Exception {
		// osName is private, so reflection sets it from the running system before any pane code
		// reads it.
		java.lang.reflect.Field os = BelvaBex.class.getDeclaredField("osName");
		os.setAccessible(true);
		os.set(null, System.getProperty("os.name").toLowerCase());
		BelvaBex.exifToolFile = new File("/usr/bin/exiftool");
		BelvaBex.mainFrame = new JFrame();
		img = dir.resolve("a.jpg").toFile();
		thumb = dir.resolve("t.jpg").toFile();
		run("gm", "convert", "-size", "64x48", "xc:red", img.getPath());
		run("gm", "convert", "-size", "16x12", "xc:blue", thumb.getPath());
		// exiftool's "<=" form reads the tag's value from the named file, so the embedded
		// thumbnail holds exactly t.jpg's bytes, which the export check compares with.
		run("exiftool", "-q", "-Make=Acme", "-ThumbnailImage<=" + thumb, "-overwrite_original", img.getPath());
	}

	@AfterEach
	void clearCustomTags() {
		// Custom tags are static, so each test starts with none whatever the one before it set.
		BelvaBex.setCustomTags(new HashMap<String, ArrayList<CustomTagInfo>>());
	}

	static void run(String... cmd) throws Exception {
		assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
	}

	static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** Loads the image's tags into the pane as the image view does. */
	static ExifPane show() throws Exception {
		List<String> lines = PhotoUtils.readMetadataLines(img);
		ImageRecord entry = new ImageRecord(img.getName(), img.getParent(), "-", "-", "-", "-", "-", null, "-");
		onEdt(() -> ExifPane.getInstance().showTags(lines, entry));
		return ExifPane.getInstance();
	}

	/**
	 * Builds a rule with one group that holds a single filter; the outer list holds groups, the
	 * inner list a group's filters.
	 */
	static CustomTagInfo rule(String value, String tag, FilterCondition fc, String match) {
		ArrayList<Filter> group = new ArrayList<Filter>(List.of(new Filter(tag, fc, match)));
		return new CustomTagInfo(value, new ArrayList<ArrayList<Filter>>(List.of(group)));
	}

	static HashMap<String, ArrayList<CustomTagInfo>> define(HashMap<String, ArrayList<CustomTagInfo>> map,
			String name, CustomTagInfo... rules) {
		// Returns the same map so calls can be nested to define several custom tags in one map.
		map.put(name, new ArrayList<CustomTagInfo>(List.of(rules)));
		return map;
	}

	/** Picks the given file in the next file chooser that opens. */
	static void answerChooser(File file) {
		// Polls every window every 50 ms for up to 200 rounds, about 10 seconds, and on the first
		// showing one that holds a JFileChooser sets the file and approves on the EDT; as a
		// daemon, an unanswered poller cannot keep the JVM alive.
		Thread t = new Thread(() -> {
			for (int i = 0; i < 200; i++) {
				for (Window w : Window.getWindows()) {
					JFileChooser fc = w.isShowing() ? find(w) : null;
					if (fc != null) {
						SwingUtilities.invokeLater(() -> { fc.setSelectedFile(file); fc.approveSelection(); });
						return;
					}
				}
				try { Thread.sleep(50); } catch (InterruptedException e) { return; }
			}
		});
		t.setDaemon(true);
		t.start();
	}

	static JFileChooser find(java.awt.Container c) {
		for (java.awt.Component k : c.getComponents()) {
			if (k instanceof JFileChooser) return (JFileChooser) k;
			// On a hit in a nested container the search runs a second time to return what it
			// found.
			if (k instanceof java.awt.Container && find((java.awt.Container) k) != null) return find((java.awt.Container) k);
		}
		return null;
	}

	/** Answers the next option dialog that opens with value, or closes it with its close button when value is null. */
	static void answerOption(Object value) {
		Thread t = new Thread(() -> {
			for (int i = 0; i < 200; i++) {
				for (Window w : Window.getWindows()) {
					// A dialog counts as an option dialog when the first component of its content
					// pane is a JOptionPane.
					if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponentCount() > 0
							&& ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
						JOptionPane op = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
						SwingUtilities.invokeLater(() -> {
							// A null value sends WINDOW_CLOSING, as the title bar's close button
							// does, instead of choosing an option.
							if (value == null) w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
							else op.setValue(value);
						});
						return;
					}
				}
				try { Thread.sleep(50); } catch (InterruptedException e) { return; }
			}
		});
		t.setDaemon(true);
		t.start();
	}

	@Test
	void exifToolTabShowsTheTagsOfAFile() throws Exception {
		ExifPane pane = show();
		assertEquals("ExifTool", pane.tabbedPane.getTitleAt(0));
		assertEquals("Acme", pane.getTagValue("Make"));
		// More than ten rows shows the whole tag list was loaded, not only the Make row.
		assertTrue(pane.allList.getModel().getSize() > 10);
	}

	@Test
	void customTagOnMakeShowsInTheComputedSection() throws Exception {
		BelvaBex.setCustomTags(define(new HashMap<>(), "Brand", rule("Acme gear", "Make", FilterCondition.IS, "acme")));
		List<String> rows = show().allData;
		// The computed row must follow the "---- BelvaBex ----" separator, which follows the
		// file's own Make row; IS with "acme" matched "Acme".
		assertTrue(rows.indexOf("Brand: Acme gear") > rows.indexOf("---- BelvaBex ----"));
		assertTrue(rows.indexOf("---- BelvaBex ----") > rows.indexOf("Make: Acme"));
	}

	@Test
	void copyValuePutsTheValueOnTheClipboard() throws Exception {
		ExifPane pane = show();
		String row = pane.allData.get(pane.allData.indexOf("Make: Acme"));
		// The action gets the whole "Make: Acme" row, yet only the value after the label reaches
		// the clipboard.
		onEdt(() -> new CopyValueAction(new PaneMouseListener(pane), "Copy Value", row).actionPerformed(null));
		assertEquals("Acme", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
	}

	@Test
	void exportDataWritesTheThumbnailBytes() throws Exception {
		ExifPane pane = show();
		// The pane lists the thumbnail as binary data text, while the export writes its raw bytes;
		// doInBackground is called directly on the test thread.
		assertTrue(pane.getTagValue("ThumbnailImage").contains("Binary data"));
		File out = dir.resolve("out.jpg").toFile();
		assertEquals(true, new ExportTagDataTask(pane, new JFrame[0], "ThumbnailImage", out).doInBackground());
		assertArrayEquals(Files.readAllBytes(thumb.toPath()), Files.readAllBytes(out.toPath()));
	}

	@Test
	void userTabIsSavedInSettingsAndRestored() throws Exception {
		ExifPane pane = show();
		LinkedHashMap<String, ArrayList<String>> tabs = new LinkedHashMap<>();
		tabs.put("Camera", new ArrayList<String>());
		onEdt(() -> {
			pane.setCombinedUserTags(tabs);
			pane.allList.setSelectedIndex(pane.allData.indexOf("Make: Acme"));
			// The Make row is selected first, since the action adds the selection to tab index 0,
			// Camera.
			new AddToUserTabAction(new PaneMouseListener(pane), "Add To Tab 'Camera'", 0).actionPerformed(null);
		});
		// Saved as Exit and Export Settings save it, then read back into an emptied pane.
		File pgst = dir.resolve("s.pgst").toFile();
		AppPrefs.getInstance().setCombinedUserTags(pane.getCombinedUserTags());
		AppPrefs.savePrefs(pgst);
		onEdt(() -> pane.setCombinedUserTags(null));
		LinkedHashMap<String, ArrayList<String>> loaded = AppPrefs.loadFromFile(pgst).getCombinedUserTags();
		onEdt(() -> pane.setCombinedUserTags(loaded));
		show();
		// Tab 0 is always the ExifTool list, so the restored user tab is at index 1.
		assertEquals("Camera", pane.tabbedPane.getTitleAt(1));
		FastListModel model = (FastListModel) pane.userLists.get(0).getModel();
		// A user tab's list opens with a "-User" row, then the added "Make: Acme".
		assertEquals(List.of("-User", "Make: Acme"), List.of(model.getItem(0), model.getItem(1)));
		// Clearing the tabs keeps later tests' panes to the ExifTool tab only.
		onEdt(() -> pane.setCombinedUserTags(null));
	}

	@Test
	void customTagExportedToPgctImportsBack() throws Exception {
		BelvaBex.setCustomTags(define(new HashMap<>(), "Brand", rule("Acme gear", "Make", FilterCondition.IS, "acme")));
		File pgct = dir.resolve("brand.pgct").toFile();
		CustomTagManagerPanel[] panel = new CustomTagManagerPanel[1];
		onEdt(() -> panel[0] = new CustomTagManagerPanel());
		// The first child of the tree's root is the node for the only custom tag, Brand.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) ((DefaultMutableTreeNode) panel[0].tree.getModel().getRoot()).getChildAt(0);
		answerChooser(pgct);
		// The chooser answer is armed before the click; item 1 of the root popup is the one that
		// writes the .pgct file here.
		onEdt(() -> ((JMenuItem) new CustomTagManagerPanel.RootPopup(panel[0], node).getComponent(1)).doClick());
		assertTrue(pgct.length() > 0);

		// Custom tags are emptied and a new panel built, so Brand can only come back from the
		// file.
		BelvaBex.setCustomTags(new HashMap<String, ArrayList<CustomTagInfo>>());
		onEdt(() -> panel[0] = new CustomTagManagerPanel());
		answerChooser(pgct);
		onEdt(() -> new CustomTagManagerPanel.ImportAction(panel[0]).actionPerformed(null));
		CustomTagInfo back = panel[0].getCustomTags().get("Brand").get(0);
		assertEquals("Acme gear", back.value);
		assertEquals(FilterCondition.IS, back.filters.get(0).get(0).fc);
		assertEquals("Brand", ((DefaultMutableTreeNode) panel[0].tree.getModel().getRoot()).getChildAt(0).toString());
	}

	@Test
	void firstMatchingRuleSetsTheValueAndRulesWithoutFiltersAreSkipped() {
		// The first rule has null filters and is skipped, Nikon fails, STARTS_WITH "ac" matches
		// Acme so "Acme gear" is taken, and "later", though CONTAINS "m" also matches, is never
		// used.
		BelvaBex.setCustomTags(define(new HashMap<>(), "Brand", new CustomTagInfo("no rows", null),
				rule("Nikon", "Make", FilterCondition.IS, "nikon"),
				rule("Acme gear", "Make", FilterCondition.STARTS_WITH, "ac"),
				rule("later", "Make", FilterCondition.CONTAINS, "m")));
		List<String> rows = ExifPane.appendComputedTags(new ArrayList<String>(List.of("Make: Acme")));
		assertEquals(List.of("Make: Acme", "---- BelvaBex ----", "Brand: Acme gear"), rows);
	}

	@Test
	void customTagReadsAnotherComputedBeforeIt() {
		HashMap<String, ArrayList<CustomTagInfo>> map = define(new HashMap<>(), "Brand", rule("acme", "Make", FilterCondition.IS, "Acme"));
		// Shelf filters on Brand, itself computed, so Brand's value must be there when Shelf is
		// worked out.
		BelvaBex.setCustomTags(define(map, "Shelf", rule("A-shelf", "Brand", FilterCondition.IS, "acme")));
		List<String> rows = ExifPane.appendComputedTags(new ArrayList<String>(List.of("Make: Acme")));
		assertEquals(List.of("Make: Acme", "---- BelvaBex ----", "Brand: acme", "Shelf: A-shelf"), rows);
	}

	@Test
	void countTagsRefusesRecursiveCustomTags() {
		// A filters on B and B on A, so counting either has no end; countTags throws instead.
		HashMap<String, ArrayList<CustomTagInfo>> map = define(new HashMap<>(), "A", rule("a", "B", FilterCondition.IS, "b"));
		BelvaBex.setCustomTags(define(map, "B", rule("b", "A", FilterCondition.IS, "a")));
		RuntimeException e = assertThrows(RuntimeException.class,
				() -> BelvaBex.countTags(new ArrayList<String>(List.of("A")), false));
		assertEquals("Recursive Custom Tags", e.getMessage());
	}

	@Test
	void saveDialogsAskBeforeReplacingAFileAndKeepTheExtension() throws Exception {
		File old = dir.resolve("old.bin").toFile();
		Files.write(old.toPath(), new byte[] { 1 });
		// The native chooser is turned off so the Swing JFileChooser opens where answerChooser can
		// find it; the old setting comes back in the finally.
		boolean nativeChooser = AppPrefs.getInstance().isUseNativeChooser();
		AppPrefs.getInstance().setUseNativeChooser(false);
		try {
			CompletableFuture<File> chosen = new CompletableFuture<File>();
			answerChooser(old);
			// Answering No to replacing the existing file makes chooseSaveFile return null.
			answerOption(JOptionPane.NO_OPTION);
			// chooseSaveFile runs on the EDT while the pollers answer its dialogs, and its result
			// is waited for up to 20 seconds.
			SwingUtilities.invokeLater(() -> chosen.complete(ExifPane.getInstance().chooseSaveFile()));
			assertNull(chosen.get(20, TimeUnit.SECONDS));
		} finally {
			AppPrefs.getInstance().setUseNativeChooser(nativeChooser);
		}

		ExportFileChooser chooser = new ExportFileChooser(true, ".m3u");
		List<String> approved = new ArrayList<String>();
		chooser.addActionListener(e -> approved.add(e.getActionCommand()));
		// Selecting "list" with no extension approves "list.m3u", firing APPROVE_SELECTION once.
		onEdt(() -> { chooser.setSelectedFile(dir.resolve("list").toFile()); chooser.approveSelection(); });
		assertEquals(dir.resolve("list.m3u").toFile(), chooser.getSelectedFile());
		assertEquals(List.of(JFileChooser.APPROVE_SELECTION), approved);

		Files.write(dir.resolve("list.m3u"), new byte[] { 1 });
		approved.clear();
		CompletableFuture<Void> done = new CompletableFuture<Void>();
		// Closing the replace question for the now existing list.m3u ends approveSelection without
		// firing an approval.
		answerOption(null);
		SwingUtilities.invokeLater(() -> { chooser.approveSelection(); done.complete(null); });
		done.get(20, TimeUnit.SECONDS);
		assertEquals(List.of(), approved);
	}

	@Test
	void elapsedTimeBorrowsTheMonthBeforeTheLaterDate() {
		// From 15 January to 3 March 2023: one month to 15 February, then 13 days left of
		// February's 28 plus 3 in March gives 16.
		assertEquals("0 years 1 month 16 days", PhotoUtils.describeElapsed(
				new GregorianCalendar(2023, 0, 15).getTime(), new GregorianCalendar(2023, 2, 3).getTime()));
		assertEquals("0 years 1 month 1 day ", PhotoUtils.describeElapsed(
				new GregorianCalendar(2023, 0, 31).getTime(), new GregorianCalendar(2023, 2, 1).getTime()));
	}
}
