/*
 * Stops the running background worker off the UI thread. On completion it stores the panel's
 * tag-index and filter choices, checks the ExifTool path and the scan folders, and then starts a
 * catalog build with the panel's drop and filter settings.
 */
package belvabex;

import javax.swing.JFrame;

final class CatalogImportTask extends ProgressTask {

	private DBPanel panel;

	CatalogImportTask(JFrame[] blocklist, DBPanel panel) {

		super(blocklist);
		this.panel = panel;
	}

	@Override
	protected Object doInBackground() {

		return BelvaBex.stopWorker();
	}

	@Override
	protected void onDone(Object obj) {

		// set defaults
		if (panel.getExcludedTags().isEmpty()) {
			// With no excluded tags the indexed-tag list is set to null; otherwise only the
			// included tags are stored.
			AppPrefs.getInstance().setIndexedTags(null);
		}
		else {
			AppPrefs.getInstance().setIndexedTags(panel.getIncludedTags());
		}
		AppPrefs.getInstance().setFilterDB(panel.filterCheckbox.isSelected());
		// Preferences are saved before the checks, so they persist even when a check fails and no
		// build starts.
		AppPrefs.getInstance().savePrefs(null);

		if (!BelvaBex.checkExifPath()) {
			return;
		}
		if (!BelvaBex.checkFolders()) {
			return;
		}

		DBAction.buildCatalog(panel.dropCheckbox.isSelected(), panel.filterCheckbox.isSelected());
	}
}
