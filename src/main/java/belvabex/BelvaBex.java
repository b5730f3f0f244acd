/*
 * Holds the static state and helpers for a desktop photo browser that reads image metadata by
 * running the external ExifTool program and stores catalogs in an H2 database. loadPrefs fills the
 * static fields from AppPrefs, and selectTags fixes which tags the tree shows. startBuildTree and
 * startTreeRefresh start a worker thread kept in workerThread, which onProcessingFinished and
 * stopWorker clear. buildExifArgs and collectTagNames gather tags from the selected tags, the
 * filter groups and the nested custom tags, and buildFilterExpression turns those filters into
 * boolean tokens. exitApp stops the worker, the background scan and the database connection before
 * it saves preferences.
 */
package belvabex;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Scanner;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

import org.pushingpixels.substance.api.SubstanceLookAndFeel;
import org.pushingpixels.substance.api.skin.SubstanceGraphiteAquaLookAndFeel;

/**
 * Holds common application state and utility methods.
 */
public class BelvaBex
{
  // UI
  static JMenu helpMenu;
  static JMenu settingsMenu;
  /**
   * Target of the reflective toggleFullScreen(Window) call; while it is null, toggleFullScreen
   * returns at once and does nothing.
   */
  static Object fullScreenTarget;
  static boolean menuBarInit;
  /**
   * Set in main from the major number of java.version, so it is false until main has run.
   */
  static public boolean java9Plus;
  static public ConsolePanel consolePanel;

  // menu bar
  static JMenuBar menuBar;
  /**
   * True unless the system property belvabex.console is set to something other than the exact text
   * "true".
   */
  static boolean consoleEnabled;
  /**
   * Taken from the system property belvabex.plugin.dir and may be null; applyScriptOptions passes
   * it unchanged to every initEngine call.
   */
  private static String pluginDir;
  
  // menu actions
  static AbstractAction fileAction;
  static AbstractAction folderAction;
  static AbstractAction maximizeAction;
  static AbstractAction restoreAction;
  static boolean maximized;
  
  /**
   * Used as the type argument for toArray; because it has length zero, toArray returns a new
   * String array of the right size.
   */
  public static final String[] EMPTY_ARRAY = {};

  public static ScriptBridge scriptHost; // script host
  /**
   * Set only in the static initializer, when either Nashorn host can be built. applyScriptOptions
   * honours "nashorn" only when this is true and "jdkrhino" only when it is false.
   */
  private static boolean nashornAvailable;

  // prefer Nashorn, fall back to Rhino
  static {
    // Hosts are tried in order: NashornHost, then NashornLegacyHost, then RhinoHost. A constructor
    // signals a missing engine by throwing ClassNotFoundException, which moves on to the next one.
    try {
      scriptHost = new NashornHost();
      nashornAvailable = true;
    } catch (ClassNotFoundException ex) {
      try {
        scriptHost = new NashornLegacyHost();
        nashornAvailable = true;
      } catch (ClassNotFoundException ex2) {
        scriptHost = new RhinoHost();
      }
    }
  }
  
  /**
   * Maps each custom tag name to its CustomTagInfo list. Their filters may name other custom tags,
   * which countTags and collectNested follow, so a cycle among them makes those calls throw.
   */
  public static HashMap<String, ArrayList<CustomTagInfo>> customTags = new HashMap<String, ArrayList<CustomTagInfo>>(); // AppPrefs

  /**
   * The last spec accepted by selectTags, kept exactly as given, quoted arguments included; it
   * stays unchanged when a spec names no usable tag.
   */
  public static String tagSpec;
  // cached check for FileDialog.getFiles
  private static Boolean nativeDialogCache;
  static Rectangle frameBounds = new Rectangle(0, 0, 0, 0);
  /**
   * Name of the database that dbConnection is open on; getConnection compares it with the current
   * preference to decide whether to reconnect.
   */
  private static String connectedDbName;

  /**
   * Null means no filters are set. Each inner list is one group, and groups are chained by the
   * andWithPrevFilter flag of their first filter in buildFilterExpression.
   */
  public static java.util.ArrayList<ArrayList<Filter>> filterGroups; // AppPrefs
  static final ArrayList<String> defaultTags = new ArrayList<String>();
  static {
    defaultTags.add("FileType");
    defaultTags.add("FileName");
    defaultTags.add("Directory");
    defaultTags.add("Orientation");
    defaultTags.add("PreviewImage");
    defaultTags.add("JpgFromRaw");
    defaultTags.add("ThumbnailImage");
  }
  
  // commands
  public static LinkedHashMap<String, Object[]> commands = new LinkedHashMap<String, Object[]>(); // internal commands

  /**
   * Rows are {name, UserCommand, folder}. A folder of "undefined" puts the item at the top level
   * of the User menu, and a name of "undefined" makes it a separator.
   */
  public static ArrayList<Object[]> userCommands = new ArrayList<Object[]>(); // user scripts
  /**
   * Rows are {name, UserCommand}; rebuildPluginsMenu reads index 0 as the title.
   */
  public static ArrayList<Object[]> pluginCommands = new ArrayList<Object[]>();

  /**
   * Filter groups added after filterGroups when tags are collected, so their tags are also
   * requested from ExifTool.
   */
  public static ArrayList<ArrayList<Filter>> extraFilters = new ArrayList<ArrayList<Filter>>();
  /**
   * Stays null until a path is set; checkExifPath guards the tree build, and exifCommand,
   * loadKnownTags and buildExifArgs call getAbsolutePath on it directly.
   */
  public static File exifToolFile;
  public static JFrame mainFrame;
  private static ArrayList<File> imageFolders = new ArrayList<File>(); // prefs
  /**
   * Comma-separated file extensions; buildExifArgs turns each one into an -ext option, and a blank
   * value adds none.
   */
  public static String scanExtensions; // prefs
  public static ArrayList<String> gfxFileTypes = new ArrayList<String>(); // prefs
  /**
   * Tags chosen by selectTags, in spec order; the comma form of a spec keeps at most ten of them.
   */
  static ArrayList<String> selectedTags = new ArrayList<String>(); // prefs
  /**
   * Runs parallel to selectedTags, one entry per tag: the quoted argument from the spec, or null
   * when the tag had none.
   */
  static ArrayList<String> selectedTagFormats = new ArrayList<String>();
  /**
   * Filled by loadKnownTags and emptied only by clearExifLists; selectTags accepts a name only if
   * it is listed here or is a custom tag.
   */
  public static ArrayList<String> knownTags = new ArrayList<String>();
  public static ArrayList<String> knownFileTags = new ArrayList<String>();
  /**
   * Lowercased in main; isLinux, isWindows and isMac depend on main having set it.
   */
  private static String osName;
  static boolean exifListLoaded;
  static boolean useCache; // prefs

  static boolean saveFilters; // prefs
  public static boolean searchSubFolders; // prefs
  public static int delaySeconds; // prefs
  public static int exportWidth; // prefs
  public static int exportHeight; // prefs
  public static boolean exportOriginalSize; // prefs
  public static boolean exportExif; // prefs
  public static boolean exportPainter; // prefs
  private static DateFormat exifDateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");

  /**
   * Opened lazily by getConnection and closed by closeConnection; both are synchronized on the
   * class.
   */
  private static Connection dbConnection;
  static JToolBar toolBar;
  public static boolean fullScreenOn;
  public static Font uiFont;
  /**
   * Volatile because the event thread starts and stops workers while the worker thread clears this
   * field itself in onProcessingFinished.
   */
  static volatile CancellableThread workerThread;
  static Desktop desktop;
  public static String dbFileName;
  static JMenu userMenu;
  static boolean persistentExifTool;
  public static boolean readyFlag;
  public static volatile boolean scanning; // a catalog build is running
  /**
   * Ends with a separator, so names such as "temp" or "thumbs" can be appended directly.
   */
  public static final String appDataDir = System.getProperty("user.home") + File.separator + ".belvabex" + File.separator;
  /** Thumbnail cache folder, ends with a separator. */
  public static final String thumbnailDir = appDataDir + "thumbs" + File.separator;

  /**
   * Null whenever no scan is running; startBackgroundScan creates one only while this is null.
   */
  private static FileMonitor backgroundScanner;

  /**
   * Calls toggleFullScreen through reflection, so no compile-time dependency on the target's class
   * exists. Any failure is printed and shown in an error dialog rather than thrown.
   */
  public static void toggleFullScreen(Window window) {
    if (fullScreenTarget == null) return; // not Apple
    try {
      fullScreenTarget.getClass().getMethod("toggleFullScreen", Window.class).invoke(fullScreenTarget, window);
    }
    catch (Exception ex) {
      ex.printStackTrace();
      JOptionPane.showMessageDialog(BelvaBex.mainFrame, ex.getMessage(), "Fullscreen toggle error.", JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * filterGroups is replaced only when saved filters are enabled; otherwise it keeps its current
   * value. gfxFileTypes keeps its value when the preference is null. imageFolders is rebuilt from
   * the stored path strings. customTags takes the cached map itself, or is cleared in place when
   * there is none.
   */
  public static void loadPrefs(AppPrefs prefs) {
    BelvaBex.scanExtensions = prefs.getTypes();
    BelvaBex.saveFilters = prefs.isSaveFilters();
    if (BelvaBex.saveFilters) BelvaBex.filterGroups = prefs.getFilters();
    BelvaBex.useCache = prefs.isUseCache();
    BelvaBex.searchSubFolders = prefs.isSearchSubFolders();
    BelvaBex.delaySeconds = prefs.getDelay();
    BelvaBex.exportWidth = prefs.getExportWidth();
    BelvaBex.exportHeight = prefs.getExportHeight();
    BelvaBex.exportExif = prefs.isExportExif();
    BelvaBex.exportOriginalSize = prefs.isExportOriginalSize();
    BelvaBex.exportPainter = prefs.isExportPainter();
    if (prefs.getGfxMagickFileTypes() != null) BelvaBex.gfxFileTypes = prefs.getGfxMagickFileTypes();
    BelvaBex.imageFolders.clear();
    for (String path : prefs.getFolders())
      BelvaBex.imageFolders.add(new File(path));
    if (prefs.getCustomTagCache() != null) customTags = prefs.getCustomTagCache();
    else customTags.clear();
  }

  /**
   * Web Start defines the javawebstart.version property, so its presence alone decides the answer.
   */
  static boolean isWebStart() {
    return (System.getProperty("javawebstart.version", null) != null);
  }

  // Web Start keeps the application up to date itself
  static boolean isVersionCheckDisabled() {
    return isWebStart();
  }

  // drops the tag and file type lists read from a previous ExifTool
  static void clearExifLists() {
    knownTags.clear();
    knownFileTags.clear();
  }

  /**
   * Menu action whose only job is to call exitApp, so the exit veto and shutdown order apply to it
   * as well.
   */
  static class ExitAction extends AbstractAction {
    ExitAction() {
      super("Exit");
    }

    public void actionPerformed(ActionEvent e) {
      exitApp();
    }
  }

  /**
   * System properties are set first because the script engines and AWT read them when they
   * initialize. The temp folder is created or emptied, and the UI is then built on the event
   * thread by StartupTask.
   */
  public static void main(String[] args) {
    System.setProperty("polyglot.js.nashorn-compat", "true");
    System.setProperty("nashorn.typeInfo.maxFiles", "20000");
    System.setProperty("apple.laf.useScreenMenuBar", "true");
    // AWT's Desktop would otherwise load GTK 2, after which JavaFX (GTK 3) can't start.
    System.setProperty("jdk.gtk.version", "3");
    String version = System.getProperty("java.version");
    
    consoleEnabled = System.getProperty("belvabex.console", "true").equals("true");
    pluginDir = System.getProperty("belvabex.plugin.dir");
    
    // get java 9+
    int major;
    // Legacy versions start with "1.", so "1.8.0_292" gives major 1. Newer ones give "11.0.2" →
    // 11, a bare "17" → 17, or an early-access "21-ea" → 21.
    if (version.indexOf('.') != -1) major = Integer.parseInt(version.substring(0, version.indexOf('.')));
    else major = Integer.parseInt(version.replaceFirst("\\D.*", ""));
    // Worked examples: "1.8.0_292" gives 1 and so false; "11.0.2" gives 11; "17" gives 17; "21-ea"
    // loses everything from the first non-digit and gives 21.
    java9Plus = major >= 9;
    
    // Security Manager (Oracle version)
    boolean secured = BelvaBex.isWebStart() && System.getProperty("java.vendor").toLowerCase().indexOf("oracle") != -1;
    
    // Must run before any isWindows, isMac or isLinux call, which would otherwise dereference a
    // null osName.
    BelvaBex.osName = System.getProperty("os.name").toLowerCase();
    File tmp = new File(appDataDir + "temp");
    if (!tmp.exists()) tmp.mkdirs();
    else {
      // Only plain files are deleted; subfolders of temp and their contents stay.
      for (File file : tmp.listFiles())
        if (!file.isDirectory()) file.delete();
    }

    // StartupTask receives the result of the Web Start and Oracle vendor check and runs later on
    // the AWT event thread.
    EventQueue.invokeLater(new StartupTask(secured));
  }

  /**
   * A true remove argument is only right when an earlier call added a Plugins submenu, because the
   * last item of helpMenu is removed without being checked. When no plugin commands exist, no
   * submenu is added.
   */
  public static void rebuildPluginsMenu(boolean remove) {
    // The count is read before any removal, so pos - 1 is the index of the current last item.
    int pos = helpMenu.getItemCount();
    if (remove) {
      // The previously added Plugins submenu is expected to be the last item of helpMenu.
      helpMenu.remove(pos - 1);
      helpMenu.revalidate();
    }
    if (BelvaBex.pluginCommands.size() > 0) {
      // The submenu is added to BelvaBex.helpMenu. Rows are {name, command}, as built by
      // addPluginCommand.
      JMenu pluginsMenu = new JMenu("Plugins");
      for (Object[] obs : BelvaBex.pluginCommands) {
        final String name = (String) obs[0];
        // Each anonymous action keeps its own row and title, and runs a fresh UserCommandAction
        // with the title passed as both the name and the label.
        pluginsMenu.add(new AbstractAction(name) {
          private Object[] row = obs;
          private String title = name;

          public void actionPerformed(ActionEvent ae) {
            new UserCommandAction(title, row, title).actionPerformed(ae);
          }
        });
      }
      BelvaBex.helpMenu.add(pluginsMenu);
      // Both popups are packed so that they resize to fit the newly added submenu.
      pluginsMenu.getPopupMenu().pack();
      BelvaBex.helpMenu.getPopupMenu().pack();
      BelvaBex.helpMenu.revalidate();
    }
  }

  /**
   * The User menu occupies index 3 of menuBar. A true remove argument assumes an earlier call
   * placed it there, and nothing is re-added when userCommands is empty.
   */
  public static void rebuildUserMenu(boolean remove) {
    if (remove) {
      menuBar.remove(3);
      menuBar.revalidate();
    }
    // sort into folders
    if (BelvaBex.userCommands.size() > 0) {
      // One submenu per folder name; later rows with the same folder reuse the menu stored here.
      HashMap<String, JMenu> folders = new HashMap<>();
      JMenu userMenu = new JMenu("User");
      userMenu.setMnemonic('U');
      for (Object[] obs : BelvaBex.userCommands) {
        String title;
        final String name = title = (String) obs[0];
        String folder = (String) obs[2];
        // A row whose name is "undefined" becomes a separator instead of an action.
        boolean sep = name.equals("undefined");
        AbstractAction action = new AbstractAction(title) {
          private Object[] row = obs;
          private String name = title;
          
          public void actionPerformed(ActionEvent ae) {
            // The folder in row[2] is passed as the fourth argument, so the command knows which
            // folder it came from.
            new UserCommandArgsAction(name, row, name, (String) row[2]).actionPerformed(ae);
          }
        };
        if (!folder.equals("undefined")) {
          JMenu menu = folders.get(folder);
          if (menu == null) {
            menu = new JMenu(folder);
            folders.put(folder, menu);
          }
          if (sep) menu.add(new JSeparator());
          else menu.add(action);
          // A Swing component has only one parent, so adding the same folder menu again moves it;
          // each folder submenu appears once in the User menu.
          userMenu.add(menu);
        }
        else {
          if (sep) userMenu.add(new JSeparator());
          else userMenu.add(action);
        }
      }
      // Inserted at index 3 so that a later rebuildUserMenu(true) finds it in that same slot.
      menuBar.add(userMenu, 3);
      menuBar.revalidate();
    }
  }
  
  // prompt user to set ExifTool
  public static boolean checkExifPath() {
    // Shows a message and returns false while no ExifTool path is set; startBuildTree stops there
    // before creating any worker.
    if (exifToolFile == null) {
      JOptionPane.showMessageDialog(mainFrame, "ExifTool path required in Preferences.");
      return false;
    }
    return true;
  }
  
  /**
   * An empty imageFolders list blocks a tree build with a message; the check does not look at
   * whether the folders exist.
   */
  public static boolean checkFolders() {
    if (imageFolders.size() == 0) {
      JOptionPane.showMessageDialog(mainFrame, "No image folders set in Folder Manager.");
      return false;
    }
    return true;
  }
  
  /**
   * Both checks pass before anything changes. The worker is created, the onBuildTree script hook
   * is called with false (startTreeRefresh passes true), and the root label is set, all before
   * start, so the hook and the label come before any results. Example: selected tags Make and
   * Model give the spec "$Make|$Model"; no selected tags give "".
   */
  public static void startBuildTree(Runnable defer) {
    if (!checkExifPath()) return;
    if (!checkFolders()) return;
    // The tag spec joins the selected tags as "$A|$B" for tags A and B. This local shadows the
    // BelvaBex.tagSpec field.
    StringBuilder sb = new StringBuilder();
    int count = 0;
    for (String tag : selectedTags) {
      sb.append('$');
      sb.append(tag);
      // The pre-increment count puts '|' between items only: with two tags, count becomes 1 after
      // the first (less than 2, so '|' is added) and 2 after the second (no '|').
      if (++count < selectedTags.size()) sb.append('|');
    }
    String tagSpec = sb.toString();
    workerThread = new ExifTreeTask(defer, tagSpec);
    BelvaBex.scriptHost.callFunction("onBuildTree", false);
    BelvaBex.mainFrame.repaint();
    // Example: with selected tags Make and Model and at least one filter group, the root label
    // reads "Make,Model (Filtered)".
    if (filterGroups != null && filterGroups.size() > 0) ImageTree.setRootLabel(joinWithComma(selectedTags) + " (Filtered)");
    else ImageTree.setRootLabel(joinWithComma(selectedTags));
    // Cleared for an ExifTool build, whereas startTreeRefresh sets it from the database name in
    // preferences.
    BelvaBex.dbFileName = null;
    workerThread.start();
  }
  
  /**
   * Binds no variables; any exception from the engine reaches the caller.
   */
  public static Object invokeScript(String js) {
    return scriptHost.evalWithVariables(null, null, js);
  }
  
  /**
   * Any exception is swallowed and the string "Script Error" is returned instead. Since that is
   * not Boolean.TRUE, a JAVASCRIPT filter that fails counts as not matching.
   */
  public static Object invokeSafely(String[] varNames, String[] values, String js) {
    Object result = "Script Error";
    try {
      result = scriptHost.evalWithVariables(varNames, values, js);
    } catch (Exception ex) {
    }
    return result;
  }
  
  /**
   * ExitGuard may veto the exit, in which case nothing happens. Otherwise the frame is hidden, the
   * worker is stopped and joined, the background scan and database are closed, the UI state is
   * written to preferences and saved, thumbnails are cleared, and the process exits.
   */
  public static void exitApp() {
    if (!ExitGuard.vetoExit()) {
      mainFrame.setVisible(false);
      stopWorker();
      stopBackgroundScan();
      closeConnection();
      AppPrefs prefs = AppPrefs.getInstance();
      // Frame bounds are not saved while full screen is on under macOS; on any other system they
      // are always saved.
      if (!isMac() || !fullScreenOn) prefs.setFrameBounds(mainFrame.getBounds());
      // The toolbar's BorderLayout constraint, for example "North", is stored as text; nothing is
      // stored when the toolbar has no constraint.
      Object o = ((BorderLayout) mainFrame.getContentPane().getLayout()).getConstraints(toolBar);
      if (o != null) prefs.setTbLocation(o.toString());
      prefs.setCombinedUserTags(ExifPane.getInstance().getCombinedUserTags());
      prefs.setTbOrientation(toolBar.getOrientation());
      prefs.setSelectedExifTab(ExifPane.getInstance().getSelectedTabIndex());
      if (prefs.isSaveFilters()) prefs.setFilters(filterGroups);
      AppPrefs.savePrefs(null);
      ThumbnailPanel.getInstance().clearThumbs(true);
      mainFrame.dispose();
      System.exit(0);
    }
  }
  
  // collects custom and temp tags (filters)
  public static ArrayList<String> collectTagNames() {
    // The result holds the selected tags first, then every tag used by filterGroups, extraFilters
    // and the custom tags' filters, each listed once and never repeating a selected tag. Example:
    // selected [Make] and a filter on Make and ISO give [Make, ISO].
    ArrayList<String> tagNames = new ArrayList<String>();
    tagNames.addAll(selectedTags);
    ArrayList<String> filterTags = new ArrayList<String>();
    if (filterGroups != null || extraFilters.size() > 0) {
      // combine filters
      ArrayList<ArrayList<Filter>> groups;
      if (filterGroups == null) groups = new ArrayList<ArrayList<Filter>>();
      else groups = (ArrayList<ArrayList<Filter>>) filterGroups.clone();
      if (extraFilters.size() > 0) for (ArrayList<Filter> filters : extraFilters)
        groups.add(filters);
      for (ArrayList<Filter> group : groups) {
        for (Filter filter : group) {
          for (String tag : filter.getTags()) {
            if (!filterTags.contains(tag) && !selectedTags.contains(tag)) 
              filterTags.add(tag);
          }
        }
      }
    }
    if (!BelvaBex.customTags.isEmpty()) { // collect custom tag filters
      ArrayList<String> ctags = new ArrayList<String>();
      ctags.addAll(customTags.keySet());
      // countTags follows nested custom tags and throws a RuntimeException on a cycle, so a
      // recursive definition stops tag collection here.
      ArrayList<NameCount> ctagsSorted = countTags(ctags, true);
      for (NameCount tc : ctagsSorted) {
        String name = tc.label;
        // do filters
        ArrayList<CustomTagInfo> infos = customTags.get(name);
        for (CustomTagInfo ti : infos) {
          if (ti.filters != null) {
            for (ArrayList<Filter> group : ti.filters) {
              for (Filter filter : group) {
                for (String tag : filter.getTags()) {
                  if (!filterTags.contains(tag) && !selectedTags.contains(tag)) 
                    filterTags.add(tag);
                }
              }
            }
          }
        }
      }
    }
    tagNames.addAll(filterTags);
    return tagNames;
  }
  
  /**
   * With subfolder search on, the list goes through PhotoUtils.removeNestedFiles; otherwise the
   * live imageFolders list itself is returned.
   */
  public static ArrayList<File> getScanFolders() {
    return searchSubFolders ? PhotoUtils.removeNestedFiles(imageFolders) : imageFolders;
  }
  
  /**
   * The background scan is paused before CatalogTreeTask starts, and dbFileName is taken from
   * preferences, unlike startBuildTree, which clears it.
   */
  public static void startTreeRefresh(Runnable later) {
    pauseBackgroundScan();
    workerThread = new CatalogTreeTask(later);
    mainFrame.repaint();
    BelvaBex.scriptHost.callFunction("onBuildTree", true);
    if (filterGroups != null && filterGroups.size() > 0) ImageTree.setRootLabel(joinWithComma(selectedTags) + " (Filtered)");
    else ImageTree.setRootLabel(joinWithComma(selectedTags));
    dbFileName = AppPrefs.getInstance().getDbFileName();
    workerThread.start();
  } 
  
  // Util method to build a filter boolean expression
  public static final ArrayList<String> buildFilterExpression(ArrayList<ArrayList<Filter>> filterGroups, ArrayList<String> filterTags, 
      ArrayList<String> tagValues) {
    // Returns the tokens "true" or "false", one per group, with "&&" or "||" between them; the
    // caller evaluates them. tagValues[i] is the value of filterTags[i]. Example: if group one is
    // false and group two is chained with AND, the tokens are [false, &&, false] and group two is
    // never tested.
    int count = 0; // count filters
    boolean last = false; // last result
    ArrayList<String> tokens = new ArrayList<String>();
    if (filterGroups != null) {
      for (ArrayList<Filter> group : filterGroups) {
        if (count++ > 0) { // chain groups
          // The operator between two groups comes from the first filter of the later group; the
          // andWithPrevFilter flags of its other filters are not read here.
          boolean and = group.get(0).andWithPrevFilter; // first filter determines
          tokens.add(and ? "&&" : "||");
          // The short circuit looks only at the previous group's result, so in [true, ||, false,
          // &&, ?] the third group becomes "false" without being tested.
          if (and && !last) { // short circuit
            last = false; // don't calculate
            tokens.add("false");
            continue;
          }
          else if (!and && last) { // short circuit
            last = true;
            tokens.add("true");
            continue;
          }
        }
        // The starting value follows the first filter's matchAll: an all-match group starts true
        // and a failing filter sets it false; an any-match group starts false and a matching
        // filter sets it true.
        boolean res = group.get(0).matchAll;
        for (Filter filter : group) {
          // Only the first tag of each filter is looked up here; the JAVASCRIPT branch reads all
          // of its tags again.
          int dex = filterTags.indexOf(filter.getTags()[0]); // index in tags array
          // A tag that is not in filterTags ends the whole method: "false" is appended and no
          // later group is added.
          if (dex == -1) {
            tokens.add("false");
            return tokens;
          }
          boolean matchAll = filter.matchAll;
          if (filter.fc == FilterCondition.CONTAINS) {
            // Every text comparison lowercases both sides. Example: value "Nikon" and filter "nik"
            // give "nikon".indexOf("nik") = 0, which is a match.
            if (tagValues.get(dex).toLowerCase().indexOf(filter.value.toLowerCase()) != -1) {
              if (!matchAll) { res = true; break; } // break out of filters
            } else { // no match
              if (matchAll) { res = false; break; }
            }
          } else if (filter.fc == FilterCondition.DOESNT_CONTAIN) {
            if (tagValues.get(dex).toLowerCase().indexOf(filter.value.toLowerCase()) == -1) {
              if (!matchAll) { res = true; break; } // break out of filters
            } else { // no match
              if (matchAll) { res = false; break; }
            }
          } else if (filter.fc == FilterCondition.IS) {
            if (tagValues.get(dex).toLowerCase().equals(filter.value.toLowerCase())) {
              if (!matchAll) { res = true; break; } // break out of filters
            } else { // no match
              if (matchAll) { res = false; break; }
            }
          } else if (filter.fc == FilterCondition.ISNT) {
            if (!tagValues.get(dex).toLowerCase().equals(filter.value.toLowerCase())) {
              if (!matchAll) { res = true; break; } // break out of filters
            } else { // no match
              if (matchAll) { res = false; break; }
            }
          } else if (filter.fc == FilterCondition.STARTS_WITH) {
            if (tagValues.get(dex).toLowerCase().startsWith(filter.value.toLowerCase())) {
              if (!matchAll) { res = true; break; } // break out of filters
            } else { // no match
              if (matchAll) { res = false; break; }
            }
          } else if (filter.fc == FilterCondition.ENDS_WITH) {
            if (tagValues.get(dex).toLowerCase().endsWith(filter.value.toLowerCase())) {
              if (!matchAll) { res = true; break; } // break out of filters
            } else { // no match
              if (matchAll) { res = false; break; }
            }
          } else if (filter.fc == FilterCondition.JAVASCRIPT) {
            // Each tag of the filter is bound as a script variable named after the tag, and
            // filter.value is the script. Only a result equal to Boolean.TRUE counts as a match.
            String[] tagVals = new String[filter.getTags().length];
            for (int ii = 0; ii < tagVals.length; ii++)
              tagVals[ii] = tagValues.get(filterTags.indexOf(filter.getTags()[ii]));
            // run within try/catch to avoid error stopping refresh
            Object ret = invokeSafely(filter.getTags(), tagVals, filter.value);
            if (ret.equals(Boolean.TRUE)) {
              if (!matchAll) { res = true; break; }
            }
            else {
              if (matchAll) { res = false; break; }
            }
          }
        }
        // Remembered so that the next group's short circuit can test it.
        last = res;
        tokens.add(String.valueOf(res));
      }
    }
    return tokens;  
  }
  
  // reformats an EXIF date; returns the input unchanged if it can't be parsed
  static String formatDate(String format, String dateStr) {
    // Parses with the ExifTool layout "yyyy:MM:dd HH:mm:ss" and reformats with the given
    // SimpleDateFormat pattern. A parse error or a bad pattern returns dateStr unchanged.
    try {
      Date date = exifDateFormat.parse(dateStr);
      SimpleDateFormat sdf = new SimpleDateFormat(format);
      return sdf.format(date);
    }
    catch (Exception ex) {
      return dateStr;
    }
  }

  /**
   * On Windows, a path ending in "pl" is run through perl. Example: the arguments (a, b) give
   * [perl, path, a, b] there, and [path, a, b] otherwise.
   */
  public static String[] exifCommand(String ... args) {
    ArrayList<String> list = new ArrayList<String>();
    if (BelvaBex.isWindows() && exifToolFile.getAbsolutePath().endsWith("pl"))
    {
      list.add("perl");
      list.add(BelvaBex.exifToolFile.getAbsolutePath());
    }
    else list.add(BelvaBex.exifToolFile.getAbsolutePath());
    
    for (String arg : args)
      list.add(arg);
    return list.toArray(EMPTY_ARRAY);
  }

  /**
   * A null argument is ignored; otherwise the given list object becomes imageFolders.
   */
  public static void setImageFolders(ArrayList<File> files) {
    if (files != null) imageFolders = files;
  }
  
  public static void setFilterGroups(ArrayList<ArrayList<Filter>> filters) {
    filterGroups = filters;
  }
  
  public static ArrayList<ArrayList<Filter>> getFilterGroups() {
    return filterGroups;
  }

  /**
   * The map is stored and written to preferences at once, so the custom tag cache survives a
   * restart.
   */
  public static void setCustomTags(HashMap<String, ArrayList<CustomTagInfo>> customTags) {
    BelvaBex.customTags = customTags;
    AppPrefs.getInstance().setCustomTagCache(BelvaBex.customTags);
    AppPrefs.savePrefs(null); // save the cache
  }
  
  public static boolean isKnownTag(String tag) {
    return knownTags.contains(tag);
  }
  
  /**
   * Each comma-separated part is trimmed, and PhotoUtils.splitNameArgs may split a quoted form
   * into a name and an argument. Names that are neither known tags nor custom tags are dropped. If
   * no name survives, the current selection and tagSpec stay as they are.
   */
  public static void selectTags(String tagSpec, boolean saveSpec) {
    ArrayList<String> names = new ArrayList<String>();
    ArrayList<String> values = new ArrayList<String>();
    if (tagSpec.indexOf(',') != -1) {
      String[] parts = PhotoUtils.splitOn(tagSpec, ',');
      for (String part : parts) {
        String name = part.trim();
        String[] nap = PhotoUtils.splitNameArgs(name);
        if (nap != null) { // quoted
          name = nap[0];
        }
        if (knownTags.contains(name) || BelvaBex.customTags.containsKey(name)) {
          values.add(nap != null ? nap[1] : null);
          names.add(name);
          // Only the comma form is capped at ten; a spec without a comma holds one tag at most.
          if (names.size() == 10) break; // ignore remaining
        }
      }
    }
    else {
      String name = tagSpec.trim();
      String[] nap = PhotoUtils.splitNameArgs(name);
      if (nap != null) { // quoted
        name = nap[0];
      }
      if (knownTags.contains(name) || BelvaBex.customTags.containsKey(name)) {
        values.add(nap != null ? nap[1] : null);
        names.add(name);
      }
    }
    if (names.size() == 0) return; // keep current
    selectedTags.clear();
    selectedTags.addAll(names);
    selectedTagFormats.clear();
    selectedTagFormats.addAll(values);
    // save name args unless preset pick
    if(saveSpec) {
      // The spec is saved as the user wrote it, quoted arguments included, and only when saveSpec
      // is set; the tagSpec field is updated either way.
      AppPrefs.getInstance().setTag(tagSpec); // save unaltered spec
      AppPrefs.savePrefs(null);
    }
    BelvaBex.tagSpec = tagSpec;
  }
  
  /**
   * Example: [A, B] gives "A,B" and an empty list gives "". Items are joined with no spaces.
   */
  public static String joinWithComma(ArrayList<String> list) {
    StringBuilder sb = new StringBuilder();
    int count = 0;
    for (String item : list) {
      sb.append(item);
      if (++count < list.size()) sb.append(',');
    }
    return sb.toString();
  }
  
    /**
     * Returns every configured folder, without removing nested folders as getScanFolders does when
     * subfolder search is on.
     */
    public static ArrayList<File> getRawFolders() {
    return imageFolders;
    }

    public static boolean nativeDialogAvailable() {
        // Checked once by looking for FileDialog.getFiles with PhotoUtils.findMethod; later calls
        // reuse the cached Boolean.
        if (nativeDialogCache == null) {
            nativeDialogCache = PhotoUtils.findMethod(new FileDialog(mainFrame), "getFiles") != null;
        }
        return nativeDialogCache;
    }
  
    /**
     * Uses the AWT FileDialog when the native chooser is preferred and available, and a
     * JFileChooser otherwise. Returns null on cancel. When update is true, the chosen path is
     * saved to preferences at once.
     */
    public static File chooseExifToolFile(Component comp, boolean update) {
        if (AppPrefs.getInstance().isUseNativeChooser() && nativeDialogAvailable()) {
            // use native chooser
            FileDialog fd = new FileDialog(mainFrame, "Locate ExifTool");
            fd.setMode(FileDialog.LOAD);
            fd.setMultipleMode(false);
            fd.setVisible(true);
            File[] files = fd.getFiles();
            // getFiles returns an empty array when the dialog is cancelled, so an empty array
            // means no choice was made.
            if (files.length == 0) return null;
            if (update == true) {
                AppPrefs.getInstance().setExiftoolPath(files[0].getAbsolutePath());
                AppPrefs.savePrefs(null);
            }
            return files[0];
        } else {
            // use Swing file chooser  
            comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // Dialog
            JFileChooser fc = new JFileChooser();
            // The dialog opens in the folder of the current ExifTool file, and it accepts
            // directories as well as files, so a folder may be returned.
            fc.setDialogTitle("Locate ExifTool");
            fc.setCurrentDirectory(BelvaBex.exifToolFile);
            fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            int result = fc.showOpenDialog(BelvaBex.mainFrame);
            comp.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            // Only CANCEL_OPTION returns early; any other result goes on to read getSelectedFile,
            // which may be null.
            if (result == JFileChooser.CANCEL_OPTION) return null;
            File exifToolFile = null;
            if (fc.getSelectedFile() != null) {
                exifToolFile = fc.getSelectedFile();
                if (update == true) {
                    AppPrefs.getInstance().setExiftoolPath(exifToolFile.getAbsolutePath());
                    AppPrefs.savePrefs(null);
                }
            }
            return exifToolFile;
        }    
    }
  
  /**
   * Names that are not custom tags are dropped from the result. The order is NameCount's natural
   * order, reversed when sortReversed is set.
   */
  public static ArrayList<NameCount> countTags(ArrayList<String> names, boolean sortReversed) {
    // Each NameCount pairs a custom tag with the number of distinct custom tags reached through
    // its filters. collectNested throws when a cycle leads back to the starting tag.
    ArrayList<NameCount> list = new ArrayList<NameCount>();
    for (String tag : names) {
      if (BelvaBex.customTags.containsKey(tag)) { // custom/temp tag
        ArrayList<CustomTagInfo> infos = BelvaBex.customTags.get(tag);
        ArrayList<String> coll = new ArrayList<String>();
        collectNested(tag, infos, coll);
        list.add(new NameCount(tag, coll.size()));
      }
    }
    if (sortReversed) Collections.sort(list, Collections.reverseOrder());
    else Collections.sort(list);
    return list;
  }
  
  /**
   * Example: if A's filter uses B and B's filter uses A, coll becomes [B], then [B, A], and the
   * next call finds A in coll and throws. If A uses B and C and B uses C, coll ends as [B, C], and
   * the second visit to C is skipped.
   */
  private static void collectNested(String tag, ArrayList<CustomTagInfo> infos, ArrayList<String> coll) {
    if (coll.contains(tag)) { // reached if returns from recursion
      throw new RuntimeException("Recursive Custom Tags");
    }
    for (CustomTagInfo info : infos) {
      if (info.filters != null) {
        for (ArrayList<Filter> group : info.filters) {
          for (Filter filter : group) {
            for (String name : filter.getTags()) {
              if (BelvaBex.customTags.containsKey(name) && !coll.contains(name)) {
                coll.add(name);
                collectNested(tag, BelvaBex.customTags.get(name), coll); // recursive
              }
            }
          }
        }
      }
    }
  }

    /**
     * The message starts with "<HTML>" so that JOptionPane renders it as HTML; the runtime Java
     * version, the vendor and the OS name are appended.
     */
    public static void showAbout() {
        String aboutMsg = "<HTML><B>BelvaBex 2.75</B>\nBy Jordan Vale" + "\n\nExifTool by Casey Morrow";
        aboutMsg += "\nH2 Database Engine by Robin Hale";
        aboutMsg += "\nInsubstantial by Taylor Quinn, Morgan Reyes";
        aboutMsg += "\nJFreeCharts by Jamie Holt";
        aboutMsg += "\nRSyntaxTextArea by Avery Stone";
        aboutMsg += "\n\nJava Version: " + System.getProperty("java.version") + "\nJava Vendor: " + System.getProperty("java.vendor")
                + "\nOS: " + System.getProperty("os.name");
        JOptionPane.showMessageDialog(mainFrame, aboutMsg, "About", JOptionPane.INFORMATION_MESSAGE);
    }

  public static void runWithProgress(Runnable next, boolean stop) {
    // The progress runner receives the main frame wrapped in an array, together with the follow-up
    // task and the stop flag.
    ProgressRunner prog = new ProgressRunner(new JFrame[] { BelvaBex.mainFrame }, next, stop);
    prog.start();
  }
    
  public static boolean isWorkerRunning() {
    // "Running" here just means the field is set; stopWorker and onProcessingFinished clear it.
    return workerThread != null;
  }

  // called by the tree build thread as it ends
  static void onProcessingFinished() {
    // The field is cleared only when the calling thread is still the current worker, so an older
    // thread that ends late cannot clear a worker started after it.
    if (workerThread == Thread.currentThread()) workerThread = null;
  }
  
  /**
   * The volatile field is copied once so that the null check, cancel and join all act on the same
   * thread. Returns true if a worker existed. If the join is interrupted, the field stays set.
   */
  public static boolean stopWorker() {
    boolean stopped = false;
    CancellableThread worker = workerThread;
    if (worker != null) { // stopWorker
      stopped = true;
      worker.cancel();
      try {
        worker.join();
        workerThread = null;
      } catch (InterruptedException ie) {}
    }
    return stopped;
  }
  
  public static void runWithTasks(Runnable next, boolean stop) {
    TaskRunner tasker = new TaskRunner(new JFrame[] { BelvaBex.mainFrame }, next, stop);
    tasker.start();
  }
    
  /**
   * Reads directives from the user script stored in preferences. Reading stops once four directive
   * lines have been seen, and a repeated directive counts toward the four. A line triggers only
   * the first directive it contains, tested in this order. An empty or null script keeps the
   * default host, four thumbnail threads and empty option lists.
   */
  public static void applyScriptOptions() {
    // read script engine options from the user script
    String js = AppPrefs.getInstance().getJs();
    if (js == null) js = "";
    Scanner scan = new Scanner(js);
    ArrayList<String> nopts = new ArrayList<String>();
    ArrayList<String> ropts = new ArrayList<String>();
    Boolean threadSafe = null;
    int tally = 0;
    boolean reset = false;
    while (scan.hasNextLine() && tally != 4) { // four options
      String line = scan.nextLine();
      int pos;
      if ((pos = line.indexOf("@nashornopts")) != -1) {
        // Everything after the 12-character "@nashornopts" loses its spaces and is split on
        // commas: "@nashornopts x, y" gives [x, y].
        nopts.addAll(Arrays.asList(line.substring(pos + 12).trim().replace(" ", "").split(",")));
        tally++;
      }
      else if ((pos = line.indexOf("@rhinoopts")) != -1) {
        ropts.addAll(Arrays.asList(line.substring(pos + 10).trim().replace(" ", "").split(",")));
        tally++;
      }
      else if ((pos = line.indexOf("@threadsafe")) != -1) {
        reset = true;
        // Any value other than "true", ignoring case, turns thread safety off. Because reset is
        // set as well, the default host choice below is skipped even when no @scriptengine line
        // exists.
        threadSafe = line.substring(pos + 11).trim().equalsIgnoreCase("true");
        tally++;
      }
      else if ((pos = line.indexOf("@scriptengine")) != -1) {
        String arg = line.substring(pos + 13).trim();
        // An unrecognized engine name still counts toward the four directives but leaves reset
        // false, so the default host choice applies.
        if (arg.equalsIgnoreCase("graal.js")) {
          reset = true;
          if (!(scriptHost instanceof GraalHost)) scriptHost = new GraalHost();
        }
        else if (arg.equalsIgnoreCase("rhino")) {
          reset = true;
          if (!(scriptHost instanceof RhinoHost)) scriptHost = new RhinoHost();
        }
        else if (arg.equalsIgnoreCase("nashorn") && nashornAvailable) {
          // The outer catch takes a ClassNotFoundException from the NashornLegacyHost fallback,
          // which leaves the current host in place.
          try {
            reset = true;
            if (!(scriptHost instanceof NashornHost)) {
              try {
                scriptHost = new NashornHost();
              }
              catch (ClassNotFoundException ex) {
                scriptHost = new NashornLegacyHost();
              }
            }
          }
          catch (ClassNotFoundException cnfe) { }
        }
        else if (arg.equalsIgnoreCase("jdkrhino") && !nashornAvailable) {
          reset = true;
          if (!(scriptHost instanceof JdkRhinoHost)) scriptHost = new JdkRhinoHost();
        }
        tally++;
      }
    }
    if (threadSafe == null) threadSafe = true;
    // With no engine or thread-safety directive, Nashorn is used when available and Rhino
    // otherwise; a host already of that type is kept.
    if (!reset) { // use default
      if (nashornAvailable && !(scriptHost instanceof NashornHost)) {
        try {
          scriptHost = new NashornHost();
        } catch (ClassNotFoundException cnfe) {
          try {
            scriptHost = new NashornLegacyHost();
          }
          catch (ClassNotFoundException cnfe2) { }
        }
      }
      else if (!nashornAvailable && !(scriptHost instanceof RhinoHost)) {
        scriptHost = new RhinoHost();
      }
    }
    scan.close();
    // Thumbnails load on one thread when the script is marked not thread-safe, and on four threads
    // otherwise.
    if (!threadSafe) ThumbnailPanel.getInstance().setThumbThreads(1);
    else ThumbnailPanel.getInstance().setThumbThreads(4);
    // Nashorn hosts get the @nashornopts list. Every other host (Rhino, JDK Rhino, the graal.js
    // GraalHost) gets the @rhinoopts list.
    if (!(scriptHost instanceof NashornHost) && !(scriptHost instanceof NashornLegacyHost)) {
      // Only the two Nashorn host types get the @nashornopts list; every other host gets the
      // @rhinoopts list.
      scriptHost.initEngine(js, ropts, pluginDir);
    }
    else {
      scriptHost.initEngine(js, nopts, pluginDir);
    }
  }
  
  public static void showPreferences() {
    // The panel is filled with the current values. Changes are applied only on OK, by a
    // PreferencesSaver thread; cancelling discards them.
    Configuration c = new Configuration(exifToolFile, scanExtensions, useCache, delaySeconds, saveFilters);
    int res = JOptionPane.showConfirmDialog(mainFrame, c, "Preferences", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
    if (res == JOptionPane.OK_OPTION) {
      PreferencesSaver ps = new PreferencesSaver(new JFrame[] { mainFrame }, c);
      ps.start();
    }
  }
  
  /**
   * An SQLException on close is ignored, and the field is cleared either way, so the next
   * getConnection always opens a new connection.
   */
  private synchronized static void closeConnection() {
    if (dbConnection != null) {
      try {
        dbConnection.close();
      }
      catch (SQLException sqle) {}
      dbConnection = null;
    }
  }
 
  /**
   * Opens an embedded H2 database under ~/.belvabex/database with autocommit off, so callers must
   * commit their own changes. When the preferred database name differs from connectedDbName, the
   * connection is closed and the method calls itself once; dbConnection is then null, so the open
   * branch runs. The synchronized lock is reentrant, so that nested call does not block.
   */
  public synchronized static Connection getConnection() throws ClassNotFoundException, SQLException {
    String dbName = AppPrefs.getInstance().getDbFileName();
    if (dbConnection == null) {
      Class.forName("org.h2.Driver");
      dbConnection = DriverManager.getConnection("jdbc:h2:~/.belvabex/database/" + dbName + ";AUTOCOMMIT=OFF", "pg", "");
      connectedDbName = dbName;
    }
    else {
      // database name changed, disconnect and connect
      if (!dbName.equals(connectedDbName)) {
        closeConnection();
        return getConnection();
      }
    }
    return dbConnection;
  }
  
    public static boolean isLinux() {
    // All three OS checks test substrings of the lowercased os.name set in main.
    return BelvaBex.osName.contains("linux");
    }

  public static boolean isWindows() {
    return BelvaBex.osName.contains("windows");
  }
  
  public static boolean isMac() {
    return BelvaBex.osName.contains("os x");
  }

  public static void setExportDir(File exportDir) {
    AppPrefs.getInstance().setDefaultExportDir(exportDir.getAbsolutePath());
  }
  
  public static void setCopyDir(File copyDir) {
    AppPrefs.getInstance().setDefaultCopyDir(copyDir.getAbsolutePath());
  }

  public static void setCustomTagDir(File customTagDir) {
    AppPrefs.getInstance().setDefaultCustomTagDir(customTagDir.getAbsolutePath());
  }

  /**
   * Returns null for a null path or a path that does not exist; otherwise it returns the File.
   */
  public static File existingFile(String path) {
  File f = null;
  if (path != null) {
    f = new File(path);
    if (!f.exists()) f = null;
  }
  return f;
  }

  public static void setSettingsDir(File settingsDir) {
    AppPrefs.getInstance().setDefaultSettingsDir(settingsDir.getAbsolutePath());
  }

  /**
   * Mode 0 selects custom tag files (".pgct"), and any other mode selects settings files
   * (".pgst"). A file passed as current is replaced by its parent folder, so the dialog opens in
   * that folder. Returns null on cancel. When exporting, the extension is appended if it is
   * missing.
   */
  public static File chooseSettingsFile(File current, boolean exporting, String title, int mode, Component comp) {
    if (current != null && !current.isDirectory()) current = current.getParentFile();
    String ext;
    String desc;
    if (mode == 0) { // custom tags
      ext = ".pgct";
      desc = "BelvaBex Custom Tag";
    }
    else {
      ext = ".pgst";
      desc = "BelvaBex Settings";
    }
    if (AppPrefs.getInstance().isUseNativeChooser() && nativeDialogAvailable()) {
      // use AWT chooser
      String titleStr;
      // The title is kept so that the overwrite prompt below can reuse it.
      FileDialog chooser = new FileDialog(mainFrame, titleStr = exporting ? "Export " + title : "Import");
      chooser.setMultipleMode(false);
      chooser.setMode(exporting ? FileDialog.SAVE : FileDialog.LOAD);
      if (current != null) chooser.setDirectory(current.getAbsolutePath());
      chooser.setFilenameFilter(new SuffixFilenameFilter(ext));
      chooser.setVisible(true);
      File[] files = chooser.getFiles();
      if (files.length == 0) return null;
      File f = files[0];
      // The name typed in the native dialog lacked the extension, so any existing file with the
      // extended name was never checked. The overwrite prompt is repeated here.
      if (exporting && !f.getName().toLowerCase().endsWith(ext)) {
        f = new File(f.getParent(), f.getName() + ext);
        if (f.exists()) {
          String msg = MessageFormat.format("The file \"{0}\" already exists!\nDo you want to replace it?", f.getName());
          titleStr = "Export " + title;
          if (JOptionPane.showConfirmDialog(mainFrame, msg, titleStr, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.NO_OPTION) {
            return null;
          }
        }    
      }
      return f;
    }
    else {
    // use Swing chooser
    mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    // While full screen is on, the chooser's dialog is created without always-on-top; the dialog
    // is otherwise built the same way.
    JFileChooser chooser = new JFileChooser() {
      protected JDialog createDialog(Component parent) throws HeadlessException {
        JDialog dialog = super.createDialog(parent);
        if (BelvaBex.fullScreenOn) dialog.setAlwaysOnTop(false);
        return dialog;
      }
    };
    chooser.setFileFilter(new ExtensionFileFilter(ext, desc));
    chooser.setMultiSelectionEnabled(false);
    chooser.setDialogTitle(exporting ? "Export " + title : "Import");
    if (current != null)
      chooser.setCurrentDirectory(current);
    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    int res;
    if (exporting) res = chooser.showSaveDialog(comp);
    else res = chooser.showOpenDialog(comp);
    mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    if (res == JFileChooser.CANCEL_OPTION) return null;
    File file = chooser.getSelectedFile(); // single select
    if (exporting) {
      if (file != null && !file.getName().toLowerCase().endsWith(ext)) {
        file = new File(file.getParent(), file.getName() + ext);
      }
    }
    return file;
    } // end of Swing module
  }
  
  public static void registerCommand(String name, Command command, String group) {
    // Rows are {command, group}. Reusing a name replaces the entry but keeps its original
    // position, since LinkedHashMap keeps insertion order.
    BelvaBex.commands.put(name, new Object[] { command, group });
  }
    
  public static void addUserCommand(String name, UserCommand command, String folder) {
    // Duplicates are allowed; each call appends a new row, in the order rebuildUserMenu later
    // lists them.
    BelvaBex.userCommands.add(new Object[] { name, command, folder });
  }
  
  public static void addPluginCommand(String name, UserCommand command) {
    BelvaBex.pluginCommands.add(new Object[] { name, command });
  }
  
  public static void restartBackgroundScan() {
    // Stopping first clears backgroundScanner, so the null check in startBackgroundScan passes and
    // a new monitor is started.
    stopBackgroundScan();
    startBackgroundScan();
  }
    
  public static void stopBackgroundScan() {
    if (backgroundScanner != null) {
      backgroundScanner.stopMonitor();
      backgroundScanner = null;
    }
  }
    
  public static void startBackgroundScan() {
    // Nothing starts while a scanner exists or while folder scanning is off in preferences; the
    // monitor gets the folder path strings straight from preferences.
    if (backgroundScanner == null && AppPrefs.getInstance().isScanFolders()) {
      backgroundScanner = new FileMonitor(AppPrefs.getInstance().getFolders());
      backgroundScanner.start();
    }
  }
  
  public static void pauseBackgroundScan() {
    // Pause and resume do nothing when no scanner is running.
    if (backgroundScanner != null) backgroundScanner.pause();
  }
  
  public static void resumeBackgroundScan() {
    if (backgroundScanner != null) backgroundScanner.resumeMonitor();
  }

  /**
   * On macOS, outside the Web Start and Oracle case, the system look and feel is installed first
   * so that its MenuBarUI can be copied onto Substance. An Error thrown while setting the look and
   * feel falls back to the system look and feel. If the bundled font fails to load, uiFont stays
   * null and no font policy is set.
   */
  static void setupLookAndFeel(boolean secured) {
    JFrame.setDefaultLookAndFeelDecorated(true);
    JDialog.setDefaultLookAndFeelDecorated(true);
    try {
      if (isMac() && !secured) {
        // keep the native menu bar UI under Substance
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        // The value is taken while the system look and feel is active, before Substance replaces
        // the UI defaults.
        Object menuBarUI = UIManager.get("MenuBarUI");
        try {
          UIManager.setLookAndFeel(new SubstanceGraphiteAquaLookAndFeel());
          UIManager.put("MenuBarUI", menuBarUI);
        } catch (Exception ex) {}
      }
      else {
        try {
          UIManager.setLookAndFeel(new SubstanceGraphiteAquaLookAndFeel());
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    } catch (Exception ex) {
    } catch (Error err) {
      try {
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      } catch (Exception ex) {}
    }
    try {
      uiFont = Font.createFont(Font.TRUETYPE_FONT, BelvaBex.class.getResourceAsStream("OpenSans-Regular.ttf")).deriveFont(13.0F);
      SubstanceLookAndFeel.setFontPolicy(new AppFontPolicy());
    } catch (Exception ex) {}
    UIManager.put("windowRoundedCorners", Boolean.FALSE);
  }

  static void unregisterToolTips(JMenu menu) {
    // Each menu component is cast to JComponent and removed from the shared tooltip manager.
    for (Component comp : menu.getMenuComponents())
      ToolTipManager.sharedInstance().unregisterComponent((JComponent) comp);
  }

  // reads the tag names printed by "exiftool -list"
  static void loadKnownTags() throws IOException {
    // Runs "exiftool -list" and adds every space-separated name from the indented lines to
    // knownTags without clearing it first; clearExifLists does the clearing. Only standard output
    // is read.
    ArrayList<String> list = new ArrayList<String>();
    if (isWindows() && exifToolFile.getAbsolutePath().endsWith("pl")) {
      list.add("perl");
      list.add(exifToolFile.getAbsolutePath());
    }
    else list.add(exifToolFile.getAbsolutePath());
    list.add("-list");
    String[] cmd = list.toArray(new String[0]);
    Process process = Runtime.getRuntime().exec(cmd, null, null);
    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
    int headers = 0;
    String line;
    while ((line = reader.readLine()) != null) {
      // Indented lines are handled before the header count, so they never end the loop.
      if (line.startsWith("  ")) { // indented lines hold the names
        String[] names = PhotoUtils.splitOn(line.trim(), ' ');
        knownTags.addAll(Arrays.asList(names));
        continue;
      }
      // The first non-indented line is counted as the header; the next non-indented line ends
      // reading, so later sections of the output are skipped.
      if (headers > 0) break; // end of the list
      headers++;
    }
    reader.close();
  }

  // reads the file types printed by "exiftool -listf"
  static void loadKnownFileTypes() throws IOException {
    // Runs "exiftool -listf" and adds the types from every indented line, reading until the output
    // ends; knownFileTags is not cleared first.
    ArrayList<String> list = new ArrayList<String>();
    if (isWindows() && exifToolFile.getAbsolutePath().endsWith("pl")) {
      list.add("perl");
      list.add(exifToolFile.getAbsolutePath());
    }
    else list.add(exifToolFile.getAbsolutePath());
    list.add("-listf");
    String[] cmd = list.toArray(new String[0]);
    Process process = Runtime.getRuntime().exec(cmd, null, null);
    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
    String line;
    while ((line = reader.readLine()) != null) {
      if (line.startsWith("  ")) {
        String[] types = PhotoUtils.splitOn(line.trim(), ' ');
        knownFileTags.addAll(Arrays.asList(types));
      }
    }
    reader.close();
  }

  // returns the ExifTool command line and the extra tags requested for filters
  static Object[] buildExifArgs(String[] paths) {
    // Returns {command array, filterTags}, where filterTags lists the extra tags requested after
    // the selected ones, in order. The fixed tags come first, then the selected tags, then filter
    // tags and custom-tag dependencies, then -r and the -ext options, and the paths last.
    ArrayList<String> list = new ArrayList<String>();
    if (isWindows() && exifToolFile.getAbsolutePath().endsWith("pl")) {
      list.add("perl");
      list.add(exifToolFile.getAbsolutePath());
    }
    else list.add(exifToolFile.getAbsolutePath());
    if (AppPrefs.getInstance().isSortTree()) {
      // -fileOrder DateTimeOriginal makes ExifTool process the files in the order of that tag, and
      // is added only when tree sorting is enabled.
      list.add("-fileOrder");
      list.add("DateTimeOriginal");
    }
    list.add("--a");
    list.add("-s3");
    list.add("-f");
    list.add("-q");
    list.add("-FileName");
    list.add("-Directory");
    list.add("-Orientation");
    list.add("-FileType");
    list.add("-PreviewImage");
    list.add("-JpgFromRaw");
    list.add("-ThumbnailImage");
    list.add("-Picture");
    for (String tag : selectedTags)
      list.add("-" + tag);
    ArrayList<String> filterTags = new ArrayList<String>();
    if (filterGroups != null || extraFilters.size() > 0) {
      ArrayList<ArrayList<Filter>> groups = filterGroups == null ? new ArrayList<ArrayList<Filter>>()
          : (ArrayList<ArrayList<Filter>>) filterGroups.clone();
      if (extraFilters.size() > 0) for (ArrayList<Filter> filters : extraFilters)
        groups.add(filters);
      for (ArrayList<Filter> group : groups) {
        for (Filter filter : group) {
          for (String tag : filter.getTags()) {
            if (!filterTags.contains(tag) && !selectedTags.contains(tag)) {
              list.add("-" + tag);
              filterTags.add(tag);
            }
          }
        }
      }
    }
    if (!customTags.isEmpty()) { // tags used by requested custom tags
      ArrayList<String> ctags = new ArrayList<String>();
      ctags.addAll(customTags.keySet());
      ArrayList<NameCount> ctagsSorted = countTags(ctags, true);
      for (NameCount tc : ctagsSorted) {
        String name = tc.label;
        for (CustomTagInfo ti : customTags.get(name)) {
          if (ti.filters != null) {
            for (ArrayList<Filter> group : ti.filters) {
              for (Filter filter : group) {
                for (String tag : filter.getTags()) {
                  // A custom tag's filter tags are added only when that custom tag is selected or
                  // is already in filterTags. Because filterTags grows during this loop, the
                  // countTags order decides whether a nested custom tag qualifies.
                  if ((filterTags.contains(name) || selectedTags.contains(name)) && !filterTags.contains(tag)
                      && !selectedTags.contains(tag)) {
                    list.add("-" + tag);
                    filterTags.add(tag);
                  }
                }
              }
            }
          }
        }
      }
    }
    // With -r, ExifTool recurses into subfolders. Each extension gets its own -ext pair. A blank
    // scanExtensions adds no -ext, so no file-type restriction applies.
    if (searchSubFolders) list.add("-r");
    // Example: "jpg, nef" gives -ext jpg -ext nef, each extension trimmed.
    if (scanExtensions.trim().length() > 0) {
      for (String ext : PhotoUtils.splitOn(scanExtensions, ',')) {
        list.add("-ext");
        list.add(ext.trim());
      }
    }
    for (String path : paths)
      list.add(path);
    // The first element is the full command array ready to run, and the second is the filterTags
    // list built above.
    return new Object[] { list.toArray(new String[0]), filterTags };
  }
  
}
