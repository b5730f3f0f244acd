package belvabex;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.awt.Rectangle;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.swing.SwingConstants;

/**
 * Stores most of the serializable application settings
 */

public class AppPrefs implements Serializable {
	/**
	 * Must stay fixed so existing prefs files still deserialize; an added field reads as its
	 * type's default from older files.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Lazily created by getInstance and replaced by loadFromFile; every static helper below works
	 * on this object.
	 */
	private static AppPrefs instance = null;

	/**
	 * Classes that may appear in a stored preferences file
	 */
	private static final ObjectInputFilter PREFS_FILTER = ObjectInputFilter.Config
			.createFilter("belvabex.**;java.lang.*;java.util.**;java.awt.*;java.math.*;!*");

	private ArrayList<String> folders = new ArrayList<String>();

	private ArrayList<String> gfxMagickFileTypes = new ArrayList<String>();

	private boolean searchSubFolders = true;

	private String viewTags = "FileName,ISO,FNumber,ShutterSpeed,FocalLength,ElapsedTime";

	private String dbVer = "";

	private String exiftoolPath = "";

	private String tag = "FileType";

	private boolean useCache = true;

	private int delay = 4;

	private int exportWidth = 800;

	private int exportHeight = 600;

	private boolean exportExif = true;

	private String types = "";

	private String prevVersion = "";

	private Rectangle frameBounds = null;

	private int tbOrientation = SwingConstants.HORIZONTAL;

	private String tbLocation = "North";

	/**
	 * Serialized only so tags stored in older prefs files can be read; loading merges them into
	 * customTagCache and sets this to null.
	 */
	private HashMap<String, ArrayList<CustomTagInfo>> customTags;

	/**
	 * Live custom tags, kept in customtags.json rather than the prefs file, so it is restored
	 * after every deserialization.
	 */
	private transient HashMap<String, ArrayList<CustomTagInfo>> customTagCache;

	private ArrayList<String> indexedTags;

	private ArrayList<String> userTags;

	private ArrayList<String> userTags2;

	private LinkedHashMap<String, ArrayList<String>> combinedUserTags;

	private int selectedExifTab;

	private boolean saveFilters = false;

	private ArrayList<ArrayList<Filter>> filters;

	private String defaultExportDir;

	private String defaultCopyDir;

	private String updateCheckUrl;

	private String updateInfo;

	private boolean allowUpdates;

	private boolean backup = true;

	private boolean sortTree;

	private boolean scanFolders;

	/**
	 * A Boolean rather than a boolean so a file written without this field reads as null; both
	 * loaders turn null into true.
	 */
	private Boolean rolloverPreview;

	private String defaultSettingsDir;

	private String defaultCustomTagDir;

	private String currentDB;

	private ArrayList<String> dbNames;

	private boolean filterDB;

	private boolean exportOriginalSize;

	private boolean useNativeChooser;

	private String js;

	private boolean exportPainter;

	private ArrayList<String> recentSettings;
 
	/**
	 * Private Constructor to make singleton
	 */
	private AppPrefs() {
		// Without a plugins directory js stays null and no default script is set.
		String pluginsDir;
		if ((pluginsDir = PhotoUtils.getPluginsDirectory()) != null) {
			// Backslashes become forward slashes so a Windows path stays valid inside the
			// JavaScript string literals below.
			String dir = pluginsDir.replace('\\', '/');
			// The script's empty catch ignores any failure to load or run the default plugins.
			this.js = "// load default plugins\n" + "try{\n" + "\tload(\"" + dir + "/defaults.js\");\n"
					+ "\tnew DefaultSetup(\"" + dir + "/" + "\").init();\n" + "}catch(e){}";
		}
	}

	/**
	 * Replaces the preference instance with one loaded from the given file. The
	 * custom tags, previous version and exiftool path of the current instance are
	 * kept.
	 * 
	 * @return the AppPrefs instance loaded from the file, or the current instance
	 *         if unable to load
	 */
	public static synchronized AppPrefs loadFromFile(File file) {

		ObjectInputStream ois = null;
		boolean err = false;
		// Needs an existing instance, so getInstance must have run first. These values belong to
		// this machine and are carried over to the loaded instance.
		HashMap<String, ArrayList<CustomTagInfo>> tags = AppPrefs.instance.customTagCache;
		String prevVersion = AppPrefs.instance.prevVersion;
		String exiftoolPath = AppPrefs.instance.exiftoolPath;
		String settingsDir = AppPrefs.instance.defaultSettingsDir;

		try {
			ois = openPrefsStream(file);

			// The instance is replaced only if readObject succeeds; on any failure the current
			// instance is kept and returned.
			AppPrefs.instance = (AppPrefs) ois.readObject();
		} catch (Exception ex) {
			err = true;
			ex.printStackTrace();
			PhotoUtils.showError(ex, "Unable to load preferences.");

		} finally {
			PhotoUtils.closeQuietly(ois);
		}
		if (!err) {
			if (AppPrefs.instance.rolloverPreview == null)
				AppPrefs.instance.rolloverPreview = true;

			migrateUserTags();
			// The file's legacy tags are merged into the live map; customtags.json is rewritten
			// only when something was added.
			boolean changed = mergeCustomTags(AppPrefs.instance.customTags, tags);
			if (changed) {
				AppPrefs.saveCustomTagsJson("customtags.json", tags);
			}
			// Cleared before saving so the rewritten file no longer holds legacy tags and the
			// merge does not repeat on the next load.
			AppPrefs.instance.customTags = null;
			if (changed)
				AppPrefs.savePrefs(file); // save prefs
			AppPrefs.instance.customTagCache = tags;
			AppPrefs.instance.prevVersion = prevVersion;
			AppPrefs.instance.exiftoolPath = exiftoolPath;
			// A settings folder that does not exist on this machine falls back to the one in use
			// before loading.
			if (AppPrefs.instance.defaultSettingsDir != null
					&& !new File(AppPrefs.instance.defaultSettingsDir).exists()) {
				AppPrefs.instance.defaultSettingsDir = settingsDir;
			}

		}
		return AppPrefs.instance;
	}

	/**
	 * Returns an instance of the preference object. Only one instance should exist
	 * for each app.
	 * 
	 * @return the AppPrefs instance loaded from the preferences file or a new empty
	 *         instance if unable to load
	 */
	public static synchronized AppPrefs getInstance() {

		if (AppPrefs.instance == null) {
			HashMap<String, ArrayList<CustomTagInfo>> tags = null;
			// load tags from json if exists
			File tagsFile = new File(BelvaBex.appDataDir + "prefs", "customtags.json");
			// A read failure is only printed and leaves an empty map.
			if (tagsFile.exists()) {
				try {
					String json = PhotoUtils.readFileText(tagsFile);
					Gson g = new Gson();

					Type type = new TagMapTypeToken().getType();
					tags = g.fromJson(json, type);
				} catch (IOException | JsonParseException e) {
					e.printStackTrace();
					tags = new HashMap<String, ArrayList<CustomTagInfo>>();
				}
			} else {
				// With no JSON file an empty map is used, so legacy tags from the prefs file can
				// be merged into it and written out.
				tags = new HashMap<String, ArrayList<CustomTagInfo>>();
			}

			File file = new File(BelvaBex.appDataDir + "prefs", "prefs");

			if (!file.exists()) {
				// create new prefs to start
				AppPrefs.instance = new AppPrefs();
				AppPrefs.instance.customTagCache = tags;

			} else {
				ObjectInputStream ois = null;
				try {

					// A file holding classes outside the allowed packages fails here and falls
					// through to prefs.bak.
					ois = openPrefsStream(file);
					AppPrefs.instance = (AppPrefs) ois.readObject();
					boolean changed = mergeCustomTags(instance.customTags, tags);
					if (changed) {
						AppPrefs.saveCustomTagsJson("customtags.json", tags);
					}
					// Legacy tags are dropped once merged; the transient cache then holds the only
					// copy.
					AppPrefs.instance.customTags = null;
					AppPrefs.instance.customTagCache = tags;
					migrateUserTags();
				} catch (Exception ex) {

					// try prefs.bak
					File backupFile = new File(BelvaBex.appDataDir + "prefs", "prefs.bak");
					if (backupFile.exists()) {
						ObjectInputStream ois2 = null;
						try {
							ois2 = openPrefsStream(backupFile);
							AppPrefs.instance = (AppPrefs) ois2.readObject();
							boolean changed = mergeCustomTags(instance.customTags, tags);
							if (changed) {
								AppPrefs.saveCustomTagsJson("customtags.json", tags);
							}
							AppPrefs.instance.customTags = null;
							AppPrefs.instance.customTagCache = tags;
							migrateUserTags();
						} catch (Exception ex2) {
							// The error shown is the one from the main prefs file, not from the
							// backup.
							PhotoUtils.showError(ex, "Unable to load preferences. Preferences reset.");
							AppPrefs.instance = new AppPrefs();
							AppPrefs.instance.customTagCache = tags;
						} finally {
							PhotoUtils.closeQuietly(ois2);
						}
					} else {
						PhotoUtils.showError(ex, "Unable to load preferences. Preferences reset.");
						AppPrefs.instance = new AppPrefs();
						AppPrefs.instance.customTagCache = tags;
					}

				} finally {
					PhotoUtils.closeQuietly(ois);
				}

			}

			// Runs on every path, including a freshly created instance, so isRolloverPreview never
			// unboxes null.
			if (AppPrefs.instance.rolloverPreview == null)
				AppPrefs.instance.rolloverPreview = true;
			// initialize correct default to Elapsed Time
			AppPrefs.instance.viewTags = AppPrefs.instance.viewTags.replace("TimeSpan", "ElapsedTime");

		}

		return AppPrefs.instance;
	}

	/**
	 * Opens a stream for reading a stored preferences object
	 * 
	 * @param file the preferences file
	 * @return the object input stream
	 * @throws IOException if the file cannot be read
	 */
	private static ObjectInputStream openPrefsStream(File file) throws IOException {
		ObjectInputStream ois = new ObjectInputStream(new FileInputStream(file));
		// The filter admits only belvabex classes and the listed java packages; "!*" rejects any
		// other class and readObject throws.
		ois.setObjectInputFilter(PREFS_FILTER);
		return ois;
	}

	/**
	 * migrate user tags to combined map
	 */
	private static void migrateUserTags() {
		// Moves the two older user tag lists under "User 1" and "User 2", overwriting entries of
		// those names, and nulls the old fields so this runs once. Empty lists are neither moved
		// nor cleared.
		if (AppPrefs.instance.combinedUserTags == null)
			AppPrefs.instance.combinedUserTags = new LinkedHashMap<String, ArrayList<String>>();
		if (AppPrefs.instance.userTags != null && AppPrefs.instance.userTags.size() > 0) {
			AppPrefs.instance.combinedUserTags.put("User 1", AppPrefs.instance.userTags);
			AppPrefs.instance.userTags = null;
		}
		if (AppPrefs.instance.userTags2 != null && AppPrefs.instance.userTags2.size() > 0) {
			AppPrefs.instance.combinedUserTags.put("User 2", AppPrefs.instance.userTags2);
			AppPrefs.instance.userTags2 = null;
		}
	}

	/**
	 * Adds the custom tags in added to existing. A tag whose name is already taken
	 * by different content is added under the name with a numbered suffix.
	 * 
	 * @param added    tags to add, may be null
	 * @param existing tags to add to
	 * @return true if existing was changed
	 */
	private static boolean mergeCustomTags(HashMap<String, ArrayList<CustomTagInfo>> added,
			HashMap<String, ArrayList<CustomTagInfo>> existing) {
		// existing is changed in place. A key with equal content is skipped; a conflicting one
		// gets the first free suffix, e.g. with "A" and "A_1" taken, a different "A" is stored as
		// "A_2". The list itself is shared, not copied.
		boolean save = false;
		if (added == null)
			return false;
		for (String key1 : added.keySet()) {
			if (!existing.containsKey(key1)) {
				existing.put(key1, added.get(key1));
				save = true;
			} else {
				ArrayList<CustomTagInfo> l1 = added.get(key1);
				ArrayList<CustomTagInfo> l2 = existing.get(key1);
				// equal or not
				if (!customTagsEqual(l1, l2)) {

					String nkey;
					int i = 1;
					do {
						nkey = key1 + "_" + i;
						i++;

					} while (existing.containsKey(nkey));
					existing.put(nkey, l1);
					save = true;
				}
			}

		}
		return save;
	}

	/**
	 * Compares two custom tag lists by value and filters
	 * 
	 * @param l1
	 * @param l2
	 * @return true if both lists hold the same tags
	 */
	private static boolean customTagsEqual(ArrayList<CustomTagInfo> l1, ArrayList<CustomTagInfo> l2) {
		// The comparison depends on order: tags pair up by position, and filters are compared by
		// their toString text only.
		if (l1.size() != l2.size())
			return false;
		int count = 0;
		for (CustomTagInfo ci : l1) {
			CustomTagInfo ci2 = l2.get(count++);
			if (!ci.value.equals(ci2.value))
				return false;
			// A custom tag with no filter rows has null filters.
			if (ci.filters == null || ci2.filters == null) {
				if (ci.filters != ci2.filters)
					return false;
				continue;
			}
			if (ci.filters.size() != ci2.filters.size())
				return false;
			int count2 = 0;
			for (ArrayList<Filter> fList : ci.filters) {
				ArrayList<Filter> fList2 = ci2.filters.get(count2++);
				if (fList.size() != fList2.size())
					return false;
				int count3 = 0;
				for (Filter fil : fList) {
					Filter fil2 = fList2.get(count3++);
					if (!fil.toString().equals(fil2.toString()))
						return false;
				}
			}
		}
		return true;
	}

	/**
	 * Writes the custom tags as JSON to the given file in the prefs folder
	 * 
	 * @param customtagsName file name
	 * @param tags           custom tags to write
	 */
	private static void saveCustomTagsJson(String customtagsName, HashMap<String, ArrayList<CustomTagInfo>> tags) {
		// make sure the prefs folder exists
		File fileDir = new File(BelvaBex.appDataDir + "prefs");

		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		File jsonFile = new File(fileDir.getAbsolutePath(), customtagsName);
		// The whole map is written, replacing any existing file.
		String out = new GsonBuilder().setPrettyPrinting().create().toJson(tags);

		BufferedWriter bw = null;
		try {
			bw = new BufferedWriter(new FileWriter(jsonFile));
			bw.write(out);
			bw.newLine();

		} catch (Exception e) {
			// Write failures are only printed, so the caller never learns that customtags.json was
			// not updated.
			e.printStackTrace();
		} finally {
			if (bw != null) {
				try {
					bw.flush();
					bw.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Removes all folders from list
	 */
	public final void clearFolders() {
		folders.clear();
	}

	/**
	 * Adds a folder to the folders list
	 * 
	 * @param folder full path to folder
	 */
	public final void addFolder(final String folder) {
		folders.add(folder);

	}

	/**
	 * Returns the folders stored in this preferences object
	 * 
	 * @return ArrayList&lt;String&gt; of folder paths
	 */
	public final ArrayList<String> getFolders() {
		// if empty set to default picture path if exists
		if (folders.isEmpty()) {
			File pictures = new File(System.getProperty("user.home") + File.separator + "Pictures");
			if (pictures.exists())
				folders.add(pictures.getAbsolutePath());
			else {
				File home = new File(System.getProperty("user.home"));
				if (home.exists()) {
					folders.add(home.getAbsolutePath());
				}
			}
		}
		return folders;
	}

	/**
	 * Returns the comma delimited string of tag names to be used for the folder
	 * views
	 * 
	 * @return the viewTags
	 */
	public final String getViewTags() {
		return viewTags;
	}

	/**
	 * @param viewTags the viewTags to set
	 */
	public final void setViewTags(String viewTags) {
		this.viewTags = viewTags;
	}

	/**
	 * @param dbVer the dbVer to set
	 */
	public final void setDbVer(String dbVer) {
		this.dbVer = dbVer;
	}

	/**
	 * Returns the path to the exiftool or exiftool.exe file.
	 * 
	 * @return the exiftoolPath
	 */
	public final String getExiftoolPath() {
		return exiftoolPath;
	}

	/**
	 * @param exiftoolPath the exiftoolPath to set
	 */
	public final void setExiftoolPath(String exiftoolPath) {
		this.exiftoolPath = exiftoolPath;
	}

	/**
	 * Returns the preferred name of the tag to be used as the default.
	 * 
	 * @return the tag
	 */
	public final String getTag() {
		return tag;
	}

	/**
	 * Sets the preferred name of the tag to be used as the default.
	 * 
	 * @param tag the tag to set
	 */
	public final void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * Whether to turn on image caching
	 * 
	 * @return the useCache
	 */
	public final boolean isUseCache() {
		return useCache;
	}

	/**
	 * @param useCache the useCache to set
	 */
	public final void setUseCache(boolean useCache) {
		this.useCache = useCache;
	}

	/**
	 * @return the delay
	 */
	public final int getDelay() {
		return delay;
	}

	/**
	 * @param delay the delay to set
	 */
	public final void setDelay(int delay) {
		this.delay = delay;
	}

	/**
	 * Export size width max
	 * 
	 * @return the exportWidth
	 */
	public final int getExportWidth() {
		return exportWidth;
	}

	/**
	 * @param exportWidth the exportWidth to set
	 */
	public final void setExportWidth(int exportWidth) {
		this.exportWidth = exportWidth;
	}

	/**
	 * Export Size height max
	 * 
	 * @return the exportHeight
	 */
	public final int getExportHeight() {
		return exportHeight;
	}

	/**
	 * @param exportHeight the exportHeight to set
	 */
	public final void setExportHeight(int exportHeight) {
		this.exportHeight = exportHeight;
	}

	/**
	 * Export with EXIF data
	 * 
	 * @return the exportExif
	 */
	public final boolean isExportExif() {
		return exportExif;
	}

	/**
	 * @param exportExif the exportExif to set
	 */
	public final void setExportExif(boolean exportExif) {
		this.exportExif = exportExif;
	}

	/**
	 * @return the types
	 */
	public final String getTypes() {
		return types;
	}

	/**
	 * @param types the types to set
	 */
	public final void setTypes(String types) {
		this.types = types;
	}

	/**
	 * @return the prevVersion
	 */
	public final String getPrevVersion() {
		return prevVersion;
	}

	/**
	 * @param prevVersion the prevVersion to set
	 */
	public final void setPrevVersion(String prevVersion) {
		this.prevVersion = prevVersion;
	}

	/**
	 * Whether to search all subfolders
	 * 
	 * @return the searchSubFolders
	 */
	public final boolean isSearchSubFolders() {
		return searchSubFolders;
	}

	/**
	 * @param searchSubFolders the searchSubFolders to set
	 */
	public final void setSearchSubFolders(boolean searchSubFolders) {
		this.searchSubFolders = searchSubFolders;
	}

	/**
	 * Saves current preferences to a file. With a null file the prefs file in the
	 * prefs folder is written and copied to prefs.bak.
	 * 
	 * @param file
	 */
	public static void savePrefs(File file) {

		ObjectOutputStream oos = null;
		File backupFile = null;
		// Only the default location gets a backup; an explicit file is written alone.
		if (file == null) {
			File fileDir = new File(BelvaBex.appDataDir + "prefs");

			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			file = new File(fileDir.getAbsolutePath(), "prefs");
			backupFile = new File(fileDir.getAbsolutePath(), "prefs.bak");
		}
		try {
			oos = new ObjectOutputStream(new FileOutputStream(file));
			oos.writeObject(AppPrefs.instance);

			// Closed before copying so the whole object is on disk; a failed write never reaches
			// the copy, leaving the previous prefs.bak intact.
			oos.close();
			if (backupFile != null) {
				ImageTree.copyFile(file, backupFile);
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			PhotoUtils.showError(ex, "Unable to save preferences.");
		} finally {
			// Covers the failure path; after the explicit close this second close has no effect.
			PhotoUtils.closeQuietly(oos);

		}
	}

	/**
	 * Image file types handled by GraphicsMagick.
	 * 
	 * @return the gfxMagickFileTypes
	 */
	public final ArrayList<String> getGfxMagickFileTypes() {
		return gfxMagickFileTypes;
	}

	/**
	 * @param gfxMagickFileTypes the gfxMagickFileTypes to set
	 */
	public final void setGfxMagickFileTypes(ArrayList<String> gfxMagickFileTypes) {
		this.gfxMagickFileTypes = gfxMagickFileTypes;
	}

	/**
	 * @return the frameBounds
	 */
	public final Rectangle getFrameBounds() {
		return frameBounds;
	}

	/**
	 * @param frameBounds the frameBounds to set
	 */
	public final void setFrameBounds(Rectangle frameBounds) {
		this.frameBounds = frameBounds;
	}

	/**
	 * @return the tbOrientation
	 */
	public final int getTbOrientation() {
		return tbOrientation;
	}

	/**
	 * @param tbOrientation the tbOrientation to set
	 */
	public final void setTbOrientation(int tbOrientation) {
		this.tbOrientation = tbOrientation;
	}

	/**
	 * @return the tbLocation
	 */
	public final String getTbLocation() {
		// Files written without this field read it as null.
		if (tbLocation == null)
			return "North";
		return tbLocation;
	}

	/**
	 * @param tbLocation the tbLocation to set
	 */
	public final void setTbLocation(String tbLocation) {
		this.tbLocation = tbLocation;
	}

	/**
	 * Return the custom tag HashMap that is not serialized
	 * 
	 * @return the customTagCache
	 */
	public final HashMap<String, ArrayList<CustomTagInfo>> getCustomTagCache() {
		return customTagCache;
	}

	/**
	 * Sets the custom tags and writes them to customtags.json if they changed
	 * 
	 * @param customTagCache the customTagCache to set
	 */
	public final void setCustomTagCache(HashMap<String, ArrayList<CustomTagInfo>> customTagCache) {
		boolean changed = false;
		// The new map always replaces the old one; customtags.json is rewritten only if the sizes
		// differ or any key is new or holds different tags.
		if (customTagCache.size() != this.customTagCache.size())
			changed = true;
		else {
			for (String key1 : customTagCache.keySet()) {
				if (!this.customTagCache.containsKey(key1)) {
					changed = true;
				} else {
					if (!customTagsEqual(customTagCache.get(key1), this.customTagCache.get(key1))) {
						changed = true;
					}
				}

			}
		}
		this.customTagCache = customTagCache;
		if (changed) {
			AppPrefs.saveCustomTagsJson("customtags.json", this.customTagCache);
		}
	}

	/**
	 * @return the indexedTags
	 */
	public final ArrayList<String> getIndexedTags() {
		// A null or empty list is refilled with defaults, so this never returns an empty list.
		if (indexedTags == null || indexedTags.size() == 0) {
			indexedTags = new ArrayList<>();
			for (String tag : new String[] { "Model", "Aperture", "ISO", "ShutterSpeed", "FocalLength", "Flash",
					"DateTimeOriginal", "ExposureCompensation", "ExposureProgram", "Lens","LensModel","LensID","LensType", "Keywords" }) {
				indexedTags.add(tag);
			}
		}
		return indexedTags;
	}

	/** The stored indexed-tag list as it is: null means all tags. */
	public final ArrayList<String> getIncludedTagList() {
		return indexedTags;
	}

	/**
	 * @param indexedTags the indexedTags to set
	 */
	public final void setIndexedTags(ArrayList<String> indexedTags) {
		this.indexedTags = indexedTags;
	}

	public final void removeIndexedTags(ArrayList<String> tags) {
		if (this.indexedTags == null)
			this.indexedTags = (ArrayList<String>) getIndexedTags().clone();
		this.indexedTags.removeAll(tags);
		// Saves to the default prefs location at once, also refreshing prefs.bak.
		savePrefs(null);
	}

	/**
	 * @return the combinedUserTags
	 */
	public final LinkedHashMap<String, ArrayList<String>> getCombinedUserTags() {
		return combinedUserTags;
	}

	/**
	 * @param combinedUserTags the combinedUserTags to set
	 */
	public final void setCombinedUserTags(LinkedHashMap<String, ArrayList<String>> combinedUserTags) {
		this.combinedUserTags = combinedUserTags;
	}

	/**
	 * @return the selectedExifTab
	 */
	public final int getSelectedExifTab() {
		return selectedExifTab;
	}

	/**
	 * @param selectedExifTab the selectedExifTab to set
	 */
	public final void setSelectedExifTab(int selectedExifTab) {
		this.selectedExifTab = selectedExifTab;
	}

	/**
	 * @return the saveFilters
	 */
	public final boolean isSaveFilters() {
		return saveFilters;
	}

	/**
	 * @param saveFilters the saveFilters to set
	 */
	public final void setSaveFilters(boolean saveFilters) {
		this.saveFilters = saveFilters;
	}

	/**
	 * @return the filters
	 */
	public final ArrayList<ArrayList<Filter>> getFilters() {
		return filters;
	}

	/**
	 * @param filters the filters to set
	 */
	public final void setFilters(ArrayList<ArrayList<Filter>> filters) {
		this.filters = filters;
	}

	/**
	 * @return the defaultExportDir
	 */
	public final String getDefaultExportDir() {
		return defaultExportDir;
	}

	/**
	 * @param defaultExportDir the defaultExportDir to set
	 */
	public final void setDefaultExportDir(String defaultExportDir) {
		this.defaultExportDir = defaultExportDir;
	}

	/**
	 * @return the defaultCopyDir
	 */
	public final String getDefaultCopyDir() {
		return defaultCopyDir;
	}

	/**
	 * @param defaultCopyDir the defaultCopyDir to set
	 */
	public final void setDefaultCopyDir(String defaultCopyDir) {
		this.defaultCopyDir = defaultCopyDir;
	}

	/**
	 * @return the updateCheckUrl
	 */
	public final String getUpdateCheckUrl() {
		return updateCheckUrl;
	}

	/**
	 * @param updateCheckUrl the updateCheckUrl to set
	 */
	public final void setUpdateCheckUrl(String updateCheckUrl) {
		this.updateCheckUrl = updateCheckUrl;
	}

	/**
	 * @param updateInfo the update notes read by the last update check
	 */
	public final void setUpdateInfo(String updateInfo) {
		this.updateInfo = updateInfo;
	}

	/**
	 * @return the allowUpdates
	 */
	public final boolean isAllowUpdates() {
		return allowUpdates;
	}

	/**
	 * @param allowUpdates the allowUpdates to set
	 */
	public final void setAllowUpdates(boolean allowUpdates) {
		this.allowUpdates = allowUpdates;
	}

	/**
	 * @return the backup
	 */
	public final boolean isBackup() {
		return backup;
	}

	/**
	 * @param backup the backup to set
	 */
	public final void setBackup(boolean backup) {
		this.backup = backup;
	}

	/**
	 * @return the defaultSettingsDir
	 */
	public final String getDefaultSettingsDir() {
		return defaultSettingsDir;
	}

	/**
	 * @param defaultSettingsDir the defaultSettingsDir to set
	 */
	public final void setDefaultSettingsDir(String defaultSettingsDir) {
		this.defaultSettingsDir = defaultSettingsDir;
	}

	/**
	 * @return the defaultCustomTagDir
	 */
	public final String getDefaultCustomTagDir() {
		return defaultCustomTagDir;
	}

	/**
	 * @param defaultCustomTagDir the defaultCustomTagDir to set
	 */
	public final void setDefaultCustomTagDir(String defaultCustomTagDir) {
		this.defaultCustomTagDir = defaultCustomTagDir;
	}

	/**
	 * "Default" or no selection maps to "grokdb"; a name like "photos.h2.db" maps to "photos"; any
	 * other name maps to "db" plus its hash code.
	 */
	public final String getDbFileName() {
		String dbFileName = "grokdb";
		if (currentDB != null && !currentDB.equals("Default")) {
			if (currentDB.endsWith("h2.db")) {
				dbFileName = currentDB.substring(0, currentDB.indexOf(".h2.db"));
			} else {
				// The hash code may be negative, giving a name with a minus sign, and two
				// different names can map to the same file.
				dbFileName = "db" + currentDB.hashCode();
			}
		}
		return dbFileName;
	}

	/**
	 * Null is reported as "Default", matching the "grokdb" file name above.
	 */
	public final String getCurrentDB() {
		if (currentDB == null)
			return "Default";
		return currentDB;
	}

	/**
	 * @param currentDB the currentDB to set
	 */
	public final void setCurrentDB(String currentDB) {
		this.currentDB = currentDB;
	}

	/**
	 * @return the dbNames
	 */
	public final ArrayList<String> getDbNames() {
		// Older files lack this field; the list always starts with "Default".
		if (dbNames == null) {
			dbNames = new ArrayList<String>();
			dbNames.add("Default");
		}
		return dbNames;
	}

	/**
	 * @param dbNames the dbNames to set
	 */
	public final void setDbNames(ArrayList<String> dbNames) {
		this.dbNames = dbNames;
	}

	public final void addDbName(String name) {
		// dbNames must already be set, through getDbNames or setDbNames. Adding a name that is
		// already present does nothing.
		if (!dbNames.contains(name))
			dbNames.add(name);
	}

	public final void removeDbName(String name) {
		dbNames.remove(name);

	}

	/**
	 * @return the filterDB
	 */
	public final boolean isFilterDB() {
		return filterDB;
	}

	/**
	 * @param filterDB the filterDB to set
	 */
	public final void setFilterDB(boolean filterDB) {
		this.filterDB = filterDB;
	}

	public final boolean isExportOriginalSize() {
		return exportOriginalSize;
	}

	public final void setExportOriginalSize(boolean exportOriginalSize) {
		this.exportOriginalSize = exportOriginalSize;
	}

	public final boolean isUseNativeChooser() {
		return useNativeChooser;
	}

	public final void setUseNativeChooser(boolean useNativeChooser) {
		this.useNativeChooser = useNativeChooser;
	}

	public final String getJs() {
		return js;
	}

	public final void setJs(String js) {
		this.js = js;
	}

	public final ArrayList<String> getRecentSettings() {
		if (recentSettings == null)
			recentSettings = new ArrayList<String>();
		return recentSettings;
	}

	public final void setRecentSettings(ArrayList<String> recentSettings) {
		this.recentSettings = recentSettings;
	}

	public final boolean isExportPainter() {
		return exportPainter;
	}

	public final void setExportPainter(boolean exportPainter) {
		this.exportPainter = exportPainter;
	}

	/**
	 * @return the sortTree
	 */
	public final boolean isSortTree() {
		return sortTree;
	}

	/**
	 * @param sortTree the sortTree to set
	 */
	public final void setSortTree(boolean sortTree) {
		this.sortTree = sortTree;
	}

	/**
	 * @return the scanFolders
	 */
	public final boolean isScanFolders() {
		return scanFolders;
	}

	/**
	 * @param scanFolders the scanFolders to set
	 */
	public final void setScanFolders(boolean scanFolders) {
		this.scanFolders = scanFolders;
	}

	/**
	 * @return the rolloverPreview
	 */
	public final boolean isRolloverPreview() {
		// Unboxing; the loaders guarantee the field is not null once getInstance has run.
		return rolloverPreview;
	}

	/**
	 * @param rolloverPreview the rolloverPreview to set
	 */
	public final void setRolloverPreview(boolean rolloverPreview) {
		this.rolloverPreview = rolloverPreview;
	}
}
