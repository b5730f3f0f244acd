/*
 * Builds or refreshes the photo catalog in the background. It opens the database connection, and a
 * clearing build that meets an unsupported file clears that catalog's files and retries once. It
 * then creates the schema, loads the tag-name-to-id map and imports EXIF tags from each scan
 * folder. On a refresh it also removes rows for files that are no longer on disk under each
 * folder. Both completion paths, failed and onDone, clear the BelvaBex scanning flag and resume
 * the background scan, and failed turns known error messages into dialogs.
 */
package belvabex;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import lorbefen.UserCancelException;

final class CatalogBuildTask extends ProgressTask {

	/**
	 * When true, the existing tables are dropped and rebuilt, and the stale-file purge after each
	 * folder's import is skipped.
	 */
	private boolean dropExistingTables;
	/**
	 * Passed through to the EXIF import unchanged.
	 */
	private boolean applyFilters;

	CatalogBuildTask(JFrame[] blocklist, boolean dropExistingTables, boolean applyFilters) {

		super(true, blocklist);
		this.dropExistingTables = dropExistingTables;
		this.applyFilters = applyFilters;
	}

	/**
	 * Runs on the worker thread and returns null. SQL, I/O, class-loading and cancel exceptions
	 * propagate out of the task.
	 */
	@Override
	protected Object doInBackground() throws IOException, ClassNotFoundException, SQLException, UserCancelException {

		setMessage("Opening Catalog");
		Connection connection = null;
		PreparedStatement deleteFile = null, deleteData = null;
		PreparedStatement findFiles = null;

		AppPrefs.getInstance();
		AppPrefs.getInstance().getDbFileName();
		try {
			connection = BelvaBex.getConnection();
		}
		catch (SQLException se) {
			// If clearing, an "Unsupported database file" error clears that catalog's files and
			// opens it once more. Failure on that retry propagates. Any other open error is
			// rethrown.
			if (dropExistingTables) {
				String msg = se.getMessage();
				File dbDir;
				if (msg != null && msg.indexOf("Unsupported database file") != -1
					&& (dbDir = new File(BelvaBex.appDataDir + "database")).exists()) {
					DBAction.clearMatchingFiles(
						dbDir, AppPrefs.getInstance().getDbFileName(), AppPrefs.getInstance().getCurrentDB(), this);
					connection = BelvaBex.getConnection();
				}
				else {
					throw se;
				}
			}
			else {
				throw se;
			}
		}

		AppPrefs.savePrefs(null);
		// One statement serves schema creation, the tag query, the imports and the per-folder
		// commits, and it is closed in the finally block.
		Statement stmt = connection.createStatement();

		try {
			DBAction.createSchema(connection, dropExistingTables, stmt);

			// Maps each existing tag name to its id so the import can reuse known tags; if two
			// rows share a name, the last row read wins.
			HashMap<String, Integer> tagToID = new HashMap<String, Integer>();
			ResultSet rs = stmt.executeQuery("SELECT tag_id, tag_name FROM tag");
			while (rs.next()) {
				tagToID.put(rs.getString("tag_name"), rs.getInt("tag_id"));
			}

			ArrayList dbFolders = BelvaBex.getScanFolders();

			// These statements are prepared once and reused for every folder, and they remove rows
			// from FILE and DATA by file id.
			deleteFile = connection.prepareStatement("DELETE FROM FILE WHERE file_id = ?");
			deleteData = connection.prepareStatement("DELETE FROM DATA WHERE file_id = ?");
			findFiles = connection.prepareStatement("SELECT file_id, filename, directory FROM file WHERE directory LIKE ?");

			for (Iterator it = dbFolders.iterator(); it.hasNext();) {
				File topFolder = (File)it.next();
				boolean cancelled = false;
				// importExifTags returns true when the import was cancelled, which skips the purge.
				if (topFolder.exists() && topFolder.isDirectory()) {
					if (DBAction.importExifTags(topFolder, connection, tagToID, stmt, dropExistingTables, this,
						applyFilters)) {
						cancelled = true;
					}
				}

				// Unless the catalog was cleared, rows whose directory starts with the folder path are
				// checked after the import, or at once for a missing folder, and vanished files dropped.
				if (!cancelled && !dropExistingTables) {
					String filepath = topFolder.getAbsolutePath().replace("\\", "/"); // for Windows
					// This is a prefix match. For folder /home/u/pics the pattern is
					// /home/u/pics%, which covers rows in /home/u/pics and /home/u/pics/2021
					// alike.
					findFiles.setString(1, filepath + "%");
					rs = findFiles.executeQuery();
					while (rs.next()) {
						int file_id = rs.getInt(1);
						String filename = rs.getString(2);
						String directory = rs.getString(3);

						File fileObj = new File(directory, filename);
						// A row whose file no longer resolves as a canonical file loses its FILE
						// row, its DATA rows and its thumbnail.
						if (!DBAction.isCanonicalFile(fileObj)) {
							deleteFile.setInt(1, file_id);
							deleteFile.execute();
							deleteData.setInt(1, file_id);
							deleteData.execute();
							DBAction.deleteThumbnail(directory, filename);
						}
						// A cancel ends only this folder's purge. The deletions made so far are
						// still committed, and the loop goes on to the next folder.
						try {
							checkCancelled();
						}
						catch (UserCancelException uce) {
							break;
						}
					}
					// Commits once per folder, after all of that folder's deletions.
					stmt.execute("commit");
				}
			}
		}
		finally {
			// Closing a statement also closes its result set; the shared connection stays open.
			stmt.close();
			if (deleteFile != null) deleteFile.close();
			if (deleteData != null) deleteData.close();
			if (findFiles != null) findFiles.close();
		}

		return null;
	}

	/**
	 * Runs when the background work throws. A "mismatch" message means the catalog was built with
	 * another ExifTool version, and a message naming an unsupported file or the MODTIME or
	 * FILETYPE columns points to an older catalog format; any other error prints its trace and
	 * asks for a rebuild.
	 */
	@Override
	protected void failed(Throwable thr) {

		BelvaBex.scanning = false;
		BelvaBex.resumeBackgroundScan();
		String msg = thr.getMessage();
		if (msg != null && msg.equals("mismatch")) {
			JOptionPane.showMessageDialog(BelvaBex.mainFrame, "Existing catalog was created with a different version of ExifTool and cannot be updated.\nPlease delete the existing catalog before building a new one.\n(You can still search the existing catalog.)");
		}
		else if (msg != null && (
			msg.indexOf("Unsupported database file") != -1 ||
			msg.indexOf("MODTIME") != -1 ||
			msg.indexOf("FILETYPE") != -1))	{
			JOptionPane.showMessageDialog(BelvaBex.mainFrame, "Catalog created with older version of Belvabex. Check 'Delete Existing Catalog' on the Catalog Manager dialog before rebuilding the catalog.", "Database Error", JOptionPane.ERROR_MESSAGE);
		}
		else {
			thr.printStackTrace();
			JOptionPane.showMessageDialog(BelvaBex.mainFrame, "Please rebuild existing catalog.", "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * On normal completion this clears the scanning flag, shows "done" in the status bar and
	 * restarts the background scan.
	 */
	@Override
	protected void onDone(Object obj) {

		BelvaBex.scanning = false;
		StatusBar.getInstance().showStatus("done", 0, false);
		BelvaBex.resumeBackgroundScan();
	}
}
