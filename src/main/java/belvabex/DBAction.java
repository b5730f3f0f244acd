/*
 * Builds and maintains a catalog of image-file metadata in an H2 database made of three tables:
 * file, tag and data. The menu action shows the import dialog and hands the panel to a
 * CatalogImportTask, while buildCatalog starts a CatalogBuildTask. createSchema prepares the
 * tables and seeds the tag names. importExifTags runs an external metadata command over a path and
 * parses its text output into one file row plus data rows per file, with each file under its own
 * savepoint. updateCatalog refreshes a single path and fills the static tagIdCache of tag name to
 * id from the tag table when that cache is empty or has been reclaimed.
 */
package belvabex;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.jvnet.winp.WinProcess;

import lorbefen.UserCancelException;

public class DBAction extends AbstractAction {
  // soft reference so the tag map can be reclaimed under memory pressure
  private static SoftReference<HashMap<String, Integer>> tagIdCache;
  /**
   * Any copied included-tag list gets these names added, so they pass the tag-list check even when
   * the user left them out; they are still stored only if the tag table has an id for them.
   */
  public static String[] exifFieldNames =
    {
      "FileName",
      "Directory",
      "Orientation",
      "FileType",
      "PreviewImage",
      "JpgFromRaw",
      "ThumbnailImage",
      "Picture"
    };

  /**
   * Sets the menu label, the Alt+C mnemonic, the icon and the tooltip.
   */
  public DBAction() {
    super("Catalog Importer...");
    putValue(Action.MNEMONIC_KEY, KeyEvent.VK_C);
    putValue(Action.SMALL_ICON,
             PhotoUtils.loadResourceIcon(this, "db.png", ""));
    putValue(SHORT_DESCRIPTION, "Catalog Importer");
  }

  public void actionPerformed(ActionEvent evt) {
    final DBPanel panel = new DBPanel();
    Object[] options = { "Import", "Cancel" };
    int result = JOptionPane.showOptionDialog(BelvaBex.mainFrame, panel,
        "Catalog Importer - " + AppPrefs.getInstance().getCurrentDB(),
        JOptionPane.OK_CANCEL_OPTION,
        JOptionPane.PLAIN_MESSAGE,
        null, options, "Cancel");
    // showOptionDialog returns the index into options, so 0 means Import; Cancel gives 1 and
    // closing the dialog gives -1, and both return here.
    if (result != 0)
      return;
    CatalogImportTask task =
      new CatalogImportTask(new JFrame[] {BelvaBex.mainFrame},
                            panel);
    task.start();
  }

  /**
   * Deletes the files in dir whose names start with prefix plus a dot, so "catalog" matches
   * "catalog.mv.db" but not "catalog2.mv.db". A cancel throws UserCancelException partway through,
   * and files already deleted stay deleted.
   */
  public static void clearMatchingFiles(File dir,
                                        String  prefix,
                                        String  description,
                                        ProgressTask task)
    throws UserCancelException {
    // listFiles returns null for a missing or unreadable directory.
    File[] files = dir.listFiles();
    if (files == null)
      return;
    for (int i = 0; i < files.length; i++) {
      // Cancellation is checked before each entry, so a large directory can be stopped between
      // deletions.
      task.checkCancelled();
      // H2 names its files <prefix>.mv.db, <prefix>.trace.db and so on
      if (files[i].getName().startsWith(prefix + ".")) {
        task.setMessage("Clearing database: " + description);
        files[i].delete();
      }
    }
  }

  /**
   * Every statement uses IF NOT EXISTS or IF EXISTS, so calling this on an existing catalog keeps
   * its data unless dropExistingTables first wipes every object. DDL goes through st, and conn is
   * needed only for the prepared tag insert.
   */
  public static void createSchema(Connection conn,
                                  boolean dropExistingTables,
                                  Statement st) throws SQLException {


    if (dropExistingTables)
      st.execute("DROP ALL OBJECTS");

    // Tag ids come from this sequence through NEXT VALUE FOR in the insert below.
    st.execute("CREATE SEQUENCE IF NOT EXISTS tag_seq_id");
    st.execute("CREATE CACHED TABLE IF NOT EXISTS tag(tag_id INT NOT NULL, tag_name VARCHAR(255) NOT NULL, CONSTRAINT name_const UNIQUE(tag_name))");
    st.execute("CREATE CACHED TABLE IF NOT EXISTS file(file_id INT, directory VARCHAR(4096), filename VARCHAR(255), datetime VARCHAR(80), modtime LONG, filetype VARCHAR(255), CONSTRAINT file_const UNIQUE(directory,filename))");
    // CREATE IF NOT EXISTS leaves an existing file table untouched, so the filetype width is
    // applied again here for tables that already exist.
    st.execute("ALTER TABLE PUBLIC.FILE ALTER COLUMN FILETYPE VARCHAR(255)");
    st.execute("CREATE CACHED TABLE IF NOT EXISTS data(file_id INT, tag_id INT, value VARCHAR(4096))");

    st.execute("CREATE INDEX IF NOT EXISTS tag_idx ON tag(tag_id)");
    st.execute("CREATE INDEX IF NOT EXISTS dir_idx ON file(directory, filename)");
    st.execute("CREATE INDEX IF NOT EXISTS super_data_idx ON data(file_id, tag_id)");
    st.execute("ALTER TABLE data DROP CONSTRAINT IF EXISTS fkey");

    // add index on date
    st.execute("CREATE INDEX IF NOT EXISTS file_date_idx ON file(datetime, file_id)");
    // populate tag table with the known tags it lacks
    HashSet<String> present = new HashSet<String>();
    // Names already present are skipped, so their inserts are never sent to the name_const unique
    // constraint.
    ResultSet names = st.executeQuery("SELECT tag_name FROM tag");
    while (names.next()) present.add(names.getString(1));
    names.close();
    PreparedStatement pstmt = conn.
            prepareStatement("INSERT INTO tag VALUES(NEXT VALUE FOR tag_seq_id, ?)");
    for (String name : BelvaBex.knownTags) {
      if (present.contains(name)) continue;
      pstmt.setString(1, name);
      try {
        pstmt.execute();
      } catch (SQLException exc) {
        // a failed insert skips that name, and the rest are still added
      }
    }
    // Commits the tag inserts in a single step.
    st.execute("commit");


  }

  /**
   * Order matters: the background scan is paused before the build task exists, and the
   * onBuildCatalog script hook runs before the task starts.
   */
  public static void buildCatalog(boolean dropExistingTables,
                                  boolean applyFilters) {
    BelvaBex.pauseBackgroundScan();

    ProgressTask task = new CatalogBuildTask(new JFrame[] {BelvaBex.mainFrame},
        dropExistingTables, applyFilters);
    BelvaBex.scriptHost.callFunction("onBuildCatalog");
    // The flag is set before start so that other code sees the build as running at once.
    BelvaBex.scanning = true;
    task.start();
  }

  /**
   * Prefs are saved first. A target that exists and passes isCanonicalFile is re-imported as a
   * single file. Any other target has its file and data rows deleted, looked up by parent
   * directory and name, and its thumbnail removed as well. A SQLException is printed and not
   * rethrown.
   */
  public static void updateCatalog(Connection conn, File target,
                                   ProgressTask task) throws IOException, ClassNotFoundException {
    AppPrefs.savePrefs(null);
    try {
      if (conn == null)
        conn = BelvaBex.getConnection();
      Statement st = conn.createStatement();
      if (isCanonicalFile(target)) {
        HashMap<String, Integer> tagIds;
        // The map is built from the tag table on first use, and built again whenever the soft
        // reference has been cleared; otherwise the cached map is reused as it is.
        if (tagIdCache == null) {
          tagIds = new HashMap<String, Integer>();
          ResultSet resultSet = st.executeQuery("SELECT tag_id, tag_name FROM tag");
          while (resultSet.next()) {
            tagIds.put(resultSet.getString("tag_name"), resultSet.getInt("tag_id"));
          }
          tagIdCache = new SoftReference<HashMap<String, Integer>>(tagIds);
        } else {
          tagIds = tagIdCache.get();
          if (tagIds == null) {
            tagIds = new HashMap<String, Integer>();
            ResultSet resultSet = st.executeQuery("SELECT tag_id, tag_name FROM tag");
            while (resultSet.next()) {
              tagIds.put(resultSet.getString("tag_name"), resultSet.getInt("tag_id"));
            }
            tagIdCache = new SoftReference<HashMap<String, Integer>>(tagIds);
          }
        }
        st.execute("savepoint start");
        // With singleFile and repopulate both true, the file is re-imported even when its stored
        // modtime matches, because the skip needs repopulate to be false.
        importExifTags(target, conn, tagIds, st, false, task,
            AppPrefs.getInstance().isFilterDB(), true, true);
      } else {
        PreparedStatement fstmt = conn.prepareStatement(
            "SELECT file_id FROM file WHERE DIRECTORY = ? AND filename = ?");
        PreparedStatement dstmt = conn.prepareStatement(
            "DELETE FROM FILE WHERE file_id = ?");
        PreparedStatement ddstmt = conn.prepareStatement(
            "DELETE FROM DATA WHERE file_id = ?");

        String parentPath = target.getParentFile().getAbsolutePath();
        // Paths are matched in forward-slash form, the same form importExifTags stores in
        // single-file mode, so "C:\pics" is looked up as "C:/pics".
        parentPath = parentPath.replace("\\", "/");
        String name = target.getName();
        fstmt.setString(1, parentPath);
        fstmt.setString(2, name);
        ResultSet rs = fstmt.executeQuery();
        if (rs.next()) {
          int fileId = rs.getInt(1);
          st.execute("savepoint start");
          dstmt.setInt(1, fileId);
          dstmt.executeUpdate();
          ddstmt.setInt(1, fileId);
          ddstmt.executeUpdate();
        }
        // The commit runs whether or not a row was found, and so does the thumbnail deletion after
        // it.
        st.execute("commit");
        // delete thumbnail
        deleteThumbnail(parentPath, name);
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  /**
   * Directory-scan form: singleFile and repopulate are false, so unchanged files are skipped.
   */
  static boolean importExifTags(File target, Connection conn,
                                HashMap<String, Integer> tagIds,
                                Statement st, boolean truncate, ProgressTask task,
                                boolean applyFilters) {
    return importExifTags(target, conn, tagIds, st, truncate, task,
        applyFilters, false, false);
  }

  /**
   * Returns true when the user cancels. truncate skips the lookup of existing rows, so every file
   * is inserted as new. Any Throwable, checked ones included, is rethrown through sneakyThrow
   * without being declared.
   */
  static boolean importExifTags(File target, Connection conn,
                                HashMap<String, Integer> tagIds, // note this contains ALL tags
                                Statement st, boolean truncate, ProgressTask task,
                                boolean applyFilters, boolean singleFile,
                                boolean repopulate) {
    try {
      boolean aborted = false;

      ArrayList<String> cmdList = new ArrayList<String>();
      // These flags set the output format parsed below: lines starting with "=" open a file, and
      // other lines hold a tag name and a value separated by a tab.
      cmdList.add("-t");
      cmdList.add("-s");
      cmdList.add("--a");

      // Recursion and extension filters apply only to directory scans. For example, scanExtensions
      // "jpg, nef" becomes -ext jpg -ext nef.
      if (!singleFile) {
        if (BelvaBex.searchSubFolders)
          cmdList.add("-r");
        if (BelvaBex.scanExtensions.trim().length() > 0) {
          String[] exts = PhotoUtils.splitOn(BelvaBex.scanExtensions, ',');
          for (String ext : exts) {
            cmdList.add("-ext");
            cmdList.add(ext.trim());
          }
        }
      }
      cmdList.add(target.getAbsolutePath());

      String[] cmdArray = cmdList.toArray(new String[0]);

      String[] exec = BelvaBex.exifCommand(cmdArray);
      Process p = Runtime.getRuntime().exec(exec, null, null);
      // Standard error goes to PhotoUtils.drainErrorStream while standard output is read line by
      // line below.
      PhotoUtils.drainErrorStream(p);

      PreparedStatement queryTimeStmt = conn.
              prepareStatement("SELECT file_id, modtime FROM file WHERE DIRECTORY = ? AND filename = ?");

      PreparedStatement stmt = conn.prepareStatement("INSERT INTO file VALUES(?,?,?,?,?,?)");
      PreparedStatement dstmt = conn.prepareStatement("INSERT INTO data VALUES(?,?,?)");
      PreparedStatement delfstmt = conn.prepareStatement(
          "DELETE FROM FILE WHERE file_id = ?");
      PreparedStatement deldstmt = conn.prepareStatement(
          "DELETE FROM DATA WHERE file_id = ?");

      BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));

      int fileId = 0;
      boolean inFile = false;

      // MAX(file_id) is SQL NULL on an empty table and getInt then returns 0, so the first id is
      // 1. With ids up to 41, the next is 42.
      ResultSet idRs = st.executeQuery("SELECT MAX(file_id) FROM file");
      while (idRs.next())
        fileId = idRs.getInt(1) + 1; // next free id

      String currentDirectory = null;

      // The prefs list is cloned, so adding exifFieldNames does not change the stored preference.
      // A null list means every known tag is stored.
      ArrayList<String> includedTagList;
      if (AppPrefs.getInstance().getIncludedTagList() == null)
        includedTagList = null;
      else
        includedTagList = (ArrayList<String>) AppPrefs.getInstance().
                getIncludedTagList().clone();
      if (includedTagList != null) {
        for (String exifFieldName : exifFieldNames) {
          if (!includedTagList.contains(exifFieldName))
            includedTagList.add(exifFieldName);
        }
      }

      // collect filter criteria for filter evaluation at import time
      ArrayList<ArrayList<Filter>> filterGroups = BelvaBex.getFilterGroups();
      ArrayList allTagFilters;

      // Three modes: no groups and no extras means filtering is off (null); no groups but some
      // extras starts an empty list for the extras; otherwise the groups are cloned, so adding
      // extras below leaves the shared list unchanged.
      if (filterGroups == null) {
        if (BelvaBex.extraFilters.size() > 0) {
          allTagFilters = new ArrayList();
        } else {
          allTagFilters = null; // mode = off
        }
      } else {
        allTagFilters = (ArrayList) filterGroups.clone();
      }

      ArrayList<String> tagNames = new ArrayList<String>();
      ArrayList<String> tagValues = new ArrayList<String>();
      ArrayList<TagValue> dataStmts = new ArrayList<TagValue>();
      boolean storeAll = true;

      // Filtering at import time only happens when a filter list exists and filters are enabled.
      // Otherwise every file passes.
      if ((allTagFilters != null) && applyFilters) {
        if (BelvaBex.extraFilters.size() > 0) {
          for (ArrayList<Filter> extra : BelvaBex.extraFilters) {
            allTagFilters.add(extra);
          }
        }
        storeAll = false;
      }
      // In single-file mode the first output line is treated like a header, so a file record
      // starts at once even though the path comes from target.
      boolean inMetadata = singleFile;
      String line;
      String directory = null;
      String file = null;
      boolean updateRow = false;
      int existingFileId = 0;

      while ((line = in.readLine()) != null) {

        // A header line, or the first line in single-file mode, first flushes the previous file
        // and then starts the next one.
        if (line.startsWith("=") || inMetadata) {

          inMetadata = false;

          if (inFile) {
            inFile = false;
            try {
              // When storeAll is true every file is stored. Otherwise the filter expression
              // decides, using only the tag names and values gathered for this file.
              if (storeAll ||
                  ExifPane.evaluateBooleanExpression(BelvaBex.
                      buildFilterExpression(allTagFilters, tagNames, tagValues))) {
                // existing rows are deleted and re-added
                if (updateRow) {
                  // The old rows are deleted and the file is inserted again under the current
                  // fileId, not under its previous id.
                  delfstmt.setInt(1, existingFileId);
                  delfstmt.executeUpdate();
                  deldstmt.setInt(1, existingFileId);
                  deldstmt.executeUpdate();
                  deleteThumbnail(directory, file);
                }
                stmt.execute();
                for (TagValue tagVal : dataStmts) {
                  dstmt.setInt(1, tagVal.fileId);
                  dstmt.setInt(2, tagVal.tagId);
                  dstmt.setString(3, tagVal.value);
                  dstmt.addBatch();
                }
                // fileId advances only after a file is stored, so a file rejected by the filter
                // leaves its id for the next file; the TagValue ids match because they were taken
                // from the same fileId.
                dstmt.executeBatch();
                fileId++;
                st.execute("commit");
              }
            } catch (SQLException sqle) {
              // Rolls back to the savepoint set when this file began, discarding its partial rows;
              // fileId is not advanced.
              st.execute("ROLLBACK TO SAVEPOINT start");
            }
            tagNames.clear();
            tagValues.clear();
            // Cancellation is checked once for each finished file, and breaking out of the loop
            // leads to the process being killed below.
            if (task != null) {
              try {
                task.checkCancelled();
              } catch (UserCancelException e) {
                aborted = true;
                break;
              }
            }
          }
          // For a header such as "======== /photos/trip/a.jpg", the path is the text after the
          // first space.
          String filePath;
          if (singleFile)
            filePath = target.getAbsolutePath().replace("\\", "/");
          else
            filePath = line.substring(line.indexOf(' ') + 1);
          // The last '/' is preferred, with '\' as the fallback: "/photos/trip/a.jpg" gives
          // directory "/photos/trip" and file "a.jpg".
          int pos = filePath.lastIndexOf('/');
          if (pos == -1)
            pos = filePath.lastIndexOf('\\');
          directory = filePath.substring(0, pos);
          file = filePath.substring(pos + 1);
          // The progress message changes only when the directory changes, not for every file.
          if (!singleFile && !directory.equals(currentDirectory)) {
            currentDirectory = directory;
            if (task != null)
              task.setMessage(directory);
          }
          File fileObj;
          if (singleFile)
            fileObj = target;
          else
            fileObj = new File(directory, file);
          long modTime = fileObj.lastModified();
          updateRow = false;
          // A file whose stored modtime matches is skipped when repopulate is false; inFile stays
          // false, so its tag lines are ignored. A file with a different modtime is marked for
          // delete and re-insert.
          if (!truncate) {
            queryTimeStmt.setString(1, directory);
            queryTimeStmt.setString(2, file);
            ResultSet rs = queryTimeStmt.executeQuery();
            if (rs.next()) {
              existingFileId = rs.getInt(1);
              long dbModTime = rs.getLong(2);
              if ((dbModTime == modTime) && !repopulate) {
                if (task != null) {
                  try {
                    task.checkCancelled();
                  } catch (UserCancelException e) {
                    aborted = true;
                    break;
                  }
                }
                continue;
              } else
                updateRow = true;
            }
          }
          // The file row is only staged here and is executed at the next flush; column 4 stays
          // null unless a DateTimeOriginal line sets it.
          stmt.setInt(1, fileId);
          stmt.setString(2, directory);
          stmt.setString(3, file);
          stmt.setString(4, null); // date
          stmt.setLong(5, modTime);
          // The type is the upper-cased extension: "a.jpg" gives "JPG", and a name with no dot
          // gives null.
          int fileExtensionIdx = file.lastIndexOf('.');
          String fileType = null;
          if (fileExtensionIdx != -1)
            fileType = file.substring(fileExtensionIdx + 1).toUpperCase();
          stmt.setString(6, fileType);
          inFile = true;
          dataStmts.clear();
          // Each file gets its own savepoint, which the rollbacks above return to.
          st.execute("savepoint start");
        } else if (inFile) {
          // Lines without a tab are ignored. Only names with a tag id are kept for the filter, and
          // of those only names in includedTagList are stored when that list exists.
          int pos = line.indexOf('\t');
          if (pos != -1) {
            String tagName = line.substring(0, pos);
            String tagValue = line.substring(pos + 1).trim();
            // DateTimeOriginal fills the date column whether or not it has a tag id.
            if (tagName.equals("DateTimeOriginal"))
              stmt.setString(4, tagValue); // special case to add date column
            Integer tagId = tagIds.get(tagName);
            if (tagId != null) {
              if (includedTagList != null) {
                if (includedTagList.contains(tagName)) {
                  dataStmts.add(new TagValue(fileId, tagIds.get(tagName), tagValue));
                }
              } else {
                dataStmts.add(new TagValue(fileId, tagIds.get(tagName), tagValue));
              }
              tagNames.add(tagName);
              tagValues.add(tagValue);
            }
          }
        }
      }
      if (aborted) {
        // An executable ending in "exe" is killed together with its child processes through
        // WinProcess; otherwise Process.destroy is used.
        if (BelvaBex.exifToolFile.getAbsolutePath().endsWith("exe")) {
          new WinProcess(p).killRecursively();
        } else {
          p.destroy();
        }
      } else {

        // The last file has no header after it, so it is flushed here in the same way as inside
        // the loop.
        if (inFile) {
          try {
            if (storeAll ||
                ExifPane.evaluateBooleanExpression(BelvaBex.buildFilterExpression(
                allTagFilters, tagNames, tagValues))) {
              // existing rows are deleted and re-added
              if (updateRow) {
                delfstmt.setInt(1, existingFileId);
                delfstmt.executeUpdate();
                deldstmt.setInt(1, existingFileId);
                deldstmt.executeUpdate();
                deleteThumbnail(directory, file);
              }

              stmt.execute();
              for (TagValue tagVal : dataStmts) {
                dstmt.setInt(1, tagVal.fileId);
                dstmt.setInt(2, tagVal.tagId);
                dstmt.setString(3, tagVal.value);
                dstmt.addBatch();
              }
              dstmt.executeBatch();
              st.execute("commit");
            }
          } catch (SQLException sqle) {
            st.execute("ROLLBACK TO SAVEPOINT start");
          }
        }
        in.close();

      }
      return aborted;
    } catch (Throwable t) {
      throw DBAction.<RuntimeException>sneakyThrow(t);
    }
  }

  /**
   * Returns false for a missing file. Canonical paths resolve symbolic links, so a link named
   * "latest.jpg" that points to "a.jpg" returns false.
   */
  public static boolean isCanonicalFile(File target) throws IOException {
    if (!target.exists())
      return false;
    String canonicalPath = target.getCanonicalPath();
    if (canonicalPath.endsWith(target.getName()))
      return true;
    return false;
  }

  /**
   * The thumbnail lives two levels below thumbnailDir, chosen by the hash of parent + separator +
   * name. For a hash of 0x1234ABCD the low byte gives "cd" and the next gives "ab", so the path is
   * thumbnailDir + "cd" + separator + "ab" + separator + name. thumbnailDir is used as a plain
   * prefix.
   */
  static void deleteThumbnail(String parentPath, String name) {
    // thumbnails are stored two directory levels deep, keyed by the path's hash
    int hash = (parentPath + File.separator + name).hashCode();
    int dir1 = hash & 0xff;
    int dir2 = (hash >> 8) & 0xff;
    StringBuilder builder = new StringBuilder(BelvaBex.thumbnailDir);
    builder.append(String.format("%02x", dir1));
    builder.append(File.separator);
    builder.append(String.format("%02x", dir2));
    File dir = new File(builder.toString());
    File thumb = new File(dir, name);
    thumb.delete();
  }

  // rethrows t unchanged without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
    // T is inferred as RuntimeException at the call site, so the compiler accepts the throw; the
    // cast is erased at runtime and the original object is thrown. The return type lets callers
    // write throw before the call.
    throw (T) t;
  }
}
