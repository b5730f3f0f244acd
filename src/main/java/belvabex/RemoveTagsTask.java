/*
 * Deletes every catalog value stored under the chosen tag names, leaving the basic EXIF fields
 * alone, and reports how many rows were removed. The background scan is paused during the delete
 * and resumed afterwards. An error whose message contains "not found" is shown as a missing index.
 */
package belvabex;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

final class RemoveTagsTask extends ProgressTask {

	private ArrayList tagNames;

	RemoveTagsTask(JFrame[] blocklist, ArrayList tagNames) {

		super(false, blocklist);
		this.tagNames = tagNames;
	}

	@Override
	protected void failed(Throwable thr) {

		if (thr.getMessage() != null && thr.getMessage().toLowerCase().contains("not found")) {
			PhotoUtils.showError(thr, "Index not found.");
		}
		else {
			PhotoUtils.showError(thr, null);
		}
	}

	@Override
	protected void onDone(Object obj) {

		Integer numRowsAffected = (Integer)obj;
		JOptionPane.showMessageDialog(BelvaBex.mainFrame, "Done. Rows removed from index: " + numRowsAffected);
	}

	@Override
	protected Object doInBackground() throws ClassNotFoundException, SQLException {

		setMessage("Removing Selected Tags...");

		// Basic fields are taken out of the list the caller passed, since the constructor keeps
		// that reference; each call removes one occurrence.
		for (String basicField : DBAction.exifFieldNames) {
			if (tagNames.contains(basicField)) {
				tagNames.remove(basicField);
			}
		}

		// one placeholder per tag name
		final StringBuilder sb = new StringBuilder();
		// Builds the placeholders for the IN list, so three names give "?, ?, ?".
		int i = 0;
		int size = tagNames.size();
		for (String tagName : (ArrayList<String>)tagNames) {
			sb.append('?');
			if (i < size - 1) {
				sb.append(", ");
			}
			i ++;
		}

		int numRowsAffected = 0;
		BelvaBex.pauseBackgroundScan();
		Connection connection;
		Statement stmt = null;
		PreparedStatement deleteStmt = null;
		try {
			// With no connection, nothing is deleted and the count stays 0.
			if ((connection = BelvaBex.getConnection()) != null) {
				stmt = connection.createStatement();
				String deleteSQL = "DELETE FROM DATA WHERE TAG_ID IN (SELECT TAG_ID FROM TAG WHERE TAG_NAME IN (" + sb + "))";
				deleteStmt = connection.prepareStatement(deleteSQL);
				int param = 1;
				for (String tagName : (ArrayList<String>)tagNames) {
					deleteStmt.setString(param++, tagName);
				}
				// The count covers only DATA rows, and the commit makes the delete lasting.
				numRowsAffected = deleteStmt.executeUpdate();
				stmt.execute("commit");
			}
		}
		finally {
			// The scan resumes however the removal ends; the shared connection stays open.
			BelvaBex.resumeBackgroundScan();
			if (deleteStmt != null) deleteStmt.close();
			if (stmt != null) stmt.close();
		}
		return numRowsAffected;
	}
}
