/*
 * Deletes a catalog's database files in the background and, on success, drops the catalog from the
 * configuration's combo box and from the stored catalog names. The catalog name is mapped to a
 * file prefix for clearing, and the stored database version is reset whether or not anything was
 * cleared.
 */
package belvabex;

import java.io.File;

import javax.swing.JFrame;

import lorbefen.UserCancelException;

final class CatalogRemover extends ProgressTask {

	private String catalogName;
	private Configuration configuration;

	CatalogRemover(Configuration configuration, JFrame[] blocklist, String catalogName) {

		super(false, blocklist);
		this.configuration = configuration;
		this.catalogName = catalogName;
	}

	@Override
	protected void onDone(Object obj) {

		// doInBackground returns true only when the database folder exists and the name is
		// non-empty.
		boolean success = (Boolean)obj;
		// The Default catalog's files are cleared, but its entry stays in the list.
		if (!success || catalogName.equals("Default")) {
			return;
		}
		configuration.dbComboBox.removeItem(catalogName);
		configuration.dbComboBox.setSelectedItem("Default");
		AppPrefs.getInstance().removeDbName(catalogName);
	}

	@Override
	protected Object doInBackground() throws UserCancelException {

		boolean cleared = false;
		setMessage("Removing Catalog");
		File dbDir = new File(BelvaBex.appDataDir + "database");
		if (dbDir.exists()) {
			if (!catalogName.isEmpty()) {
				String dbName;
				// Default uses the fixed prefix grokdb, and a name ending in .h2.db loses that
				// suffix, so photos.h2.db gives photos. Any other name becomes db followed by its
				// hash code.
				if (catalogName.equals("Default")) {
					dbName = "grokdb";
				}
				else if (catalogName.endsWith(".h2.db")) {
					dbName = catalogName.substring(0, catalogName.indexOf(".h2.db"));
				}
				else {
					dbName = "db" + String.valueOf(catalogName.hashCode());
				}
				DBAction.clearMatchingFiles(dbDir, dbName, catalogName, this);
				cleared = true;
			}
		}
		AppPrefs.getInstance().setDbVer("");
		AppPrefs.getInstance().savePrefs(null);
		return cleared;
	}
}
