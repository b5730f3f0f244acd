/*
 * Drives the catalog importer, the background folder monitor, the Preferences saver and catalog
 * removal end to end, on JPEGs made by GraphicsMagick and tagged with the exiftool program, then
 * reads the results back from the catalog by SQL. A one-time setup wipes the saved app data under
 * user.home, sets the static BelvaBex state and loads the known tags and file types that every
 * import here relies on. The tests share that static state, so each picks its own catalog name and
 * folders through useCatalog, and several put back the preferences they change before ending.
 */
package belvabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The catalog importer, the background monitor, Preferences and catalog removal, with real exiftool and H2. */
class CatalogTest {

	@TempDir
	static Path dir;

	@BeforeAll
	static void setUp() throws Exception {
		// Starts from no saved prefs or catalogs: other test classes share this user.home.
		run("rm", "-rf", new File(System.getProperty("user.home"), ".belvabex").getPath());
		// osName is private, so reflection sets it, and only when it is still null, keeping a
		// value already set in this JVM.
		Field os = BelvaBex.class.getDeclaredField("osName");
		os.setAccessible(true);
		if (os.get(null) == null) os.set(null, System.getProperty("os.name").toLowerCase());
		BelvaBex.exifToolFile = new File("/usr/bin/exiftool");
		BelvaBex.mainFrame = new JFrame();
		BelvaBex.loadPrefs(AppPrefs.getInstance());
		// Both loaders are private and take no arguments, so they are looked up and invoked by
		// reflection on the class itself.
		for (String loader : new String[] { "loadKnownTags", "loadKnownFileTypes" }) {
			Method m = BelvaBex.class.getDeclaredMethod(loader);
			m.setAccessible(true);
			m.invoke(null);
		}
	}

	/**
	 * Writes a 32x24 red image with gm, then sets its Model tag in place with exiftool, so
	 * models() can later identify each file by that value; the folder is made first so the output
	 * path exists.
	 */
	static File image(File folder, String name, String model) throws Exception {
		folder.mkdirs();
		File f = new File(folder, name);
		run("gm", "convert", "-size", "32x24", "xc:red", f.getPath());
		run("exiftool", "-q", "-Model=" + model, "-overwrite_original", f.getPath());
		return f;
	}

	static void run(String... cmd) throws Exception {
		// Fails the calling test unless the command exits with 0; inheritIO sends the command's
		// output to this process's console.
		assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
	}

	static void waitFor(BooleanSupplier done) throws Exception {
		// Polls up to 600 times at 100 ms, about a minute, then runs an empty invokeAndWait so UI
		// updates queued by the finished work have run before the final assertion.
		for (int i = 0; i < 600 && !done.getAsBoolean(); i++) Thread.sleep(100);
		SwingUtilities.invokeAndWait(() -> { });
		assertTrue(done.getAsBoolean());
	}

	/** Uses a catalog of its own and the given folders, as Preferences and the Folder Manager set them. */
	static void useCatalog(String name, File... folders) {
		// Sets both BelvaBex's live folder list and the saved folder list, clearing the saved one
		// first so folders from an earlier test do not carry over.
		AppPrefs.getInstance().setCurrentDB(name);
		ArrayList<File> list = new ArrayList<File>(List.of(folders));
		BelvaBex.setImageFolders(list);
		AppPrefs.getInstance().clearFolders();
		for (File f : folders) AppPrefs.getInstance().addFolder(f.getPath());
	}

	static void importCatalog(boolean clear) throws Exception {
		// The build is started on the EDT and runs on, so completion is read from
		// BelvaBex.scanning turning false.
		SwingUtilities.invokeAndWait(() -> DBAction.buildCatalog(clear, false));
		waitFor(() -> !BelvaBex.scanning);
	}

	/** Model of each file in the catalog, as "name=value". */
	static List<String> models() throws Exception {
		// Inner joins keep only files that have a Model row; sorting by filename gives a fixed
		// order to compare whole lists.
		PreparedStatement st = BelvaBex.getConnection().prepareStatement(
			"SELECT f.filename, d.value FROM file f JOIN data d ON f.file_id = d.file_id JOIN tag t ON d.tag_id = t.tag_id"
			+ " WHERE t.tag_name = ? ORDER BY f.filename");
		st.setString(1, "Model");
		ResultSet rs = st.executeQuery();
		List<String> list = new ArrayList<String>();
		while (rs.next()) list.add(rs.getString(1) + "=" + rs.getString(2));
		return list;
	}

	/**
	 * Turns any query failure into an empty list, so it can be polled as a waitFor condition while
	 * an import is still under way.
	 */
	static List<String> storedTagsOrEmpty(String filename) {
		try {
			return storedTags(filename);
		} catch (Exception ex) {
			return List.of();
		}
	}

	static List<String> storedTags(String filename) throws Exception {
		PreparedStatement st = BelvaBex.getConnection().prepareStatement(
			"SELECT t.tag_name FROM file f JOIN data d ON f.file_id = d.file_id JOIN tag t ON d.tag_id = t.tag_id"
			+ " WHERE f.filename = ?");
		st.setString(1, filename);
		ResultSet rs = st.executeQuery();
		List<String> list = new ArrayList<String>();
		while (rs.next()) list.add(rs.getString(1));
		return list;
	}

	@Test
	void importsTwoFoldersThenPicksUpChangedAndVanishedFiles() throws Exception {
		File one = dir.resolve("one").toFile(), two = dir.resolve("two").toFile();
		File a = image(one, "a.jpg", "Acme");
		image(new File(one, "sub"), "b.jpg", "Bolt");
		File c = image(two, "c.jpg", "Cora");
		useCatalog("Import", one, two);
		importCatalog(true);
		assertEquals(List.of("a.jpg=Acme", "b.jpg=Bolt", "c.jpg=Cora"), models());

		run("exiftool", "-q", "-Model=Apex", "-overwrite_original", a.getPath());
		// Moves the modification time 5 seconds ahead so a rescan that goes by modification time
		// cannot miss the rewrite of a.
		a.setLastModified(a.lastModified() + 5000);
		assertTrue(c.delete());
		importCatalog(false);
		// a now reads Apex, b is unchanged, and c's row is gone after its file was deleted.
		assertEquals(List.of("a.jpg=Apex", "b.jpg=Bolt"), models());
	}

	/** The first showing component of the type, or one whose text is the given text. */
	static <T extends Component> T showing(Class<T> type, String text) throws Exception {
		// A one-slot array lets the polling lambda hand back what it found, since it cannot assign
		// to a local.
		Object[] found = new Object[1];
		waitFor(() -> {
			for (Window w : Window.getWindows()) if (w.isShowing() && (found[0] = find(w, type, text)) != null) return true;
			return false;
		});
		return type.cast(found[0]);
	}

	static Component find(Container c, Class<?> type, String text) {
		for (Component k : c.getComponents()) {
			// With a text, the component is cast to AbstractButton to read it, so only button
			// types can be looked up by text; a null text takes the first instance in depth-first
			// order.
			if (type.isInstance(k) && (text == null || text.equals(((AbstractButton) k).getText()))) return k;
			Component inner = k instanceof Container ? find((Container) k, type, text) : null;
			if (inner != null) return inner;
		}
		return null;
	}

	@Test
	void folderManagerSetsTheImageFolders() throws Exception {
		File folder = dir.resolve("managed").toFile();
		folder.mkdirs();
		// invokeLater lets the test thread carry on and find the Folder Manager's dialog while it
		// is open on the EDT.
		SwingUtilities.invokeLater(() -> new ImageBrowseAction().actionPerformed(null));
		ImageFolderBrowserPanel panel = showing(ImageFolderBrowserPanel.class, null);
		AbstractButton add = showing(AbstractButton.class, "Add...");
		// The click is also queued, since it opens a file chooser that the next line has to find
		// while it is showing.
		SwingUtilities.invokeLater(add::doClick);
		JFileChooser chooser = showing(JFileChooser.class, null);
		SwingUtilities.invokeAndWait(() -> { chooser.setSelectedFile(folder); chooser.approveSelection(); });
		waitFor(() -> panel.getFolders().contains(folder.getPath()));
		// Unticking subfolders and setting OK_OPTION on the enclosing JOptionPane ends the dialog
		// as pressing OK would.
		SwingUtilities.invokeAndWait(() -> {
			panel.subFoldersCheckbox.setSelected(false);
			((JOptionPane) SwingUtilities.getAncestorOfClass(JOptionPane.class, panel)).setValue(JOptionPane.OK_OPTION);
		});
		// The saved subfolder flag turning false shows the OK path has stored the choices, after
		// which folders and the static flag are checked.
		waitFor(() -> !AppPrefs.getInstance().isSearchSubFolders());
		assertTrue(AppPrefs.getInstance().getFolders().contains(folder.getPath()));
		assertTrue(BelvaBex.getRawFolders().contains(folder));
		assertFalse(BelvaBex.searchSubFolders);
		// Both the saved preference and the static flag are set back so later imports search
		// subfolders again.
		AppPrefs.getInstance().setSearchSubFolders(true);
		BelvaBex.searchSubFolders = true;
	}

	/** The importer dialog's Import, dropping the old tables; check sees the dialog as the saved tag list restored it. */
	static void importThroughDialog(Consumer<DBPanel> check, BooleanSupplier done) throws Exception {
		// The panel is built and checked on the EDT before the task starts; done waits until no
		// progress task or scan is running and the caller's own condition holds.
		SwingUtilities.invokeAndWait(() -> {
			DBPanel panel = new DBPanel();
			check.accept(panel);
			panel.dropCheckbox.setSelected(true);
			new CatalogImportTask(new JFrame[] { BelvaBex.mainFrame }, panel).start();
		});
		waitFor(() -> !ProgressTask.isAnyRunning() && !BelvaBex.scanning && done.getAsBoolean());
	}

	@Test
	void importKeepsOnlyIncludedTagsAndStructuralFieldsOrAllTags() throws Exception {
		File folder = dir.resolve("filter").toFile();
		image(folder, "f.jpg", "Fuji");
		useCatalog("Filter", folder);
		// The finally sets the indexed list back to null so later imports here keep every tag.
		AppPrefs.getInstance().setIndexedTags(new ArrayList<String>(List.of("ImageWidth")));
		try {
			importThroughDialog(panel -> assertEquals(List.of("ImageWidth"), panel.getIncludedTags()),
				() -> !storedTagsOrEmpty("f.jpg").isEmpty());
		} finally {
			AppPrefs.getInstance().setIndexedTags(null);
		}
		List<String> tags = storedTags("f.jpg");
		// FileName, Directory and FileType are kept though not listed, while Model is left out;
		// the tag list goes into the failure message.
		assertTrue(tags.containsAll(List.of("ImageWidth", "FileName", "Directory", "FileType")), tags.toString());
		assertFalse(tags.contains("Model"), tags.toString());

		// every tag on the included side is saved as null, "all tags", and read back as such
		importThroughDialog(panel -> assertTrue(panel.getExcludedTags().isEmpty()),
			() -> storedTagsOrEmpty("f.jpg").contains("Model"));
		// After an import with nothing excluded, the saved included list reads back as null.
		assertEquals(null, AppPrefs.getInstance().getIncludedTagList());
		assertTrue(storedTags("f.jpg").containsAll(List.of("ImageWidth", "Model")));
	}

	@Test
	void monitorBringsNewAndVanishedFilesIntoTheCatalog() throws Exception {
		File folder = dir.resolve("watched").toFile();
		File m = image(folder, "m.jpg", "Mono");
		useCatalog("Monitor", folder);
		importCatalog(true);
		// Folder scanning is enabled before the monitor starts; the finally turns it off and stops
		// the monitor so it does not run on into later tests.
		AppPrefs.getInstance().setScanFolders(true);
		BelvaBex.startBackgroundScan();
		try {
			image(folder, "n.jpg", "Nova");
			assertTrue(m.delete());
			waitFor(() -> {
				// The monitor is paused around each catalog read and resumed in the finally, even
				// when the query throws.
				BelvaBex.pauseBackgroundScan();
				try {
					return models().equals(List.of("n.jpg=Nova"));
				} catch (Exception ex) {
					throw new RuntimeException(ex);
				} finally {
					BelvaBex.resumeBackgroundScan();
				}
			});
		} finally {
			AppPrefs.getInstance().setScanFolders(false);
			BelvaBex.stopBackgroundScan();
		}
	}

	@Test
	void savedPreferencesTakeEffectAndPersist() throws Exception {
		// A one-slot array brings the Configuration built on the EDT back to the test thread.
		Configuration[] conf = new Configuration[1];
		SwingUtilities.invokeAndWait(() -> {
			conf[0] = new Configuration(BelvaBex.exifToolFile, BelvaBex.scanExtensions, BelvaBex.useCache,
				BelvaBex.delaySeconds, BelvaBex.saveFilters);
			conf[0].delaySpinner.setValue(7);
			conf[0].typesField.setText("jpg, png");
			conf[0].dbComboBox.setSelectedItem("Holidays");
			new PreferencesSaver(new JFrame[] { BelvaBex.mainFrame }, conf[0]).start();
		});
		// The saver runs on after start returns, so the new delay reaching BelvaBex marks when it
		// has applied the settings.
		waitFor(() -> BelvaBex.delaySeconds == 7);
		assertEquals("jpg, png", BelvaBex.scanExtensions);
		File saved = new File(System.getProperty("user.home"), ".belvabex/prefs/prefs");
		// Reading the prefs file anew shows the values were written to disk, not only held in
		// memory.
		AppPrefs restarted = AppPrefs.loadFromFile(saved);
		assertEquals(7, restarted.getDelay());
		assertEquals("Holidays", restarted.getCurrentDB());
		assertTrue(restarted.getDbNames().contains("Holidays"));
		// The reread prefs, with their types cleared, are loaded back into BelvaBex so the "jpg,
		// png" list does not apply to the tests that follow.
		restarted.setTypes("");
		BelvaBex.loadPrefs(restarted);
	}

	@Test
	void removesCatalogByName() throws Exception {
		File folder = dir.resolve("gone").toFile();
		image(folder, "g.jpg", "Gala");
		useCatalog("Trips", folder);
		// Trips is put on the catalog name list so removal has a name to take off it.
		AppPrefs.getInstance().getDbNames().add("Trips");
		importCatalog(true);
		File dbDir = new File(BelvaBex.appDataDir + "database");
		// The prefix is read while Trips is current; its database files start with it plus a dot.
		String prefix = AppPrefs.getInstance().getDbFileName();
		useCatalog("Default", folder);
		// Switching to Default and opening its connection moves the current catalog away from
		// Trips before it is removed.
		BelvaBex.getConnection();
		assertTrue(Files.list(dbDir.toPath()).anyMatch(p -> p.getFileName().toString().startsWith(prefix + ".")));

		Configuration[] conf = new Configuration[1];
		SwingUtilities.invokeAndWait(() -> {
			conf[0] = new Configuration(BelvaBex.exifToolFile, "", true, 4, false);
			new CatalogRemover(conf[0], new JFrame[] { BelvaBex.mainFrame }, "Trips").start();
		});
		waitFor(() -> !AppPrefs.getInstance().getDbNames().contains("Trips"));
		// Once the name is gone, none of Trips' database files may remain, and the chooser must
		// show Default.
		assertFalse(Files.list(dbDir.toPath()).anyMatch(p -> p.getFileName().toString().startsWith(prefix + ".")));
		assertEquals("Default", conf[0].dbComboBox.getSelectedItem());
	}
}
