package belvabex;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JFrame;

/**
 * Writes the Preferences panel to AppPrefs, saves them and applies them.
 */
final class PreferencesSaver extends ProgressTask {

	/**
	 * Read on the worker thread. The Swing fields are only read here; their values are copied into
	 * AppPrefs before saving.
	 */
	private Configuration configuration;

	PreferencesSaver(JFrame[] blocklist, Configuration configuration) {

		super(blocklist);
		this.configuration = configuration;
	}

	@Override
	protected Object doInBackground() {

		setMessage("Saving Preferences");
		// The scan reads the extensions and the catalog when it starts, so it is restarted in onDone.
		BelvaBex.stopBackgroundScan();
		AppPrefs prefs = AppPrefs.getInstance();
		prefs.setExiftoolPath(configuration.exifToolField.getText().trim());
		prefs.setTypes(configuration.typesField.getText().trim());
		// Spaces are stripped and the text upper-cased before splitOn, so " jpg, png" reaches it
		// as "JPG,PNG".
		prefs.setGfxMagickFileTypes(new ArrayList<String>(Arrays.asList(
			PhotoUtils.splitOn(configuration.gfxTypesField.getText().replace(" ", "").toUpperCase(), ','))));
		// The spinner models must hold Integer values, or these casts throw ClassCastException.
		prefs.setDelay((Integer)configuration.delaySpinner.getValue());
		prefs.setUseCache(configuration.cacheCheckbox.isSelected());
		prefs.setSaveFilters(configuration.saveFiltersCheckbox.isSelected());
		// loadPrefs takes the saved filters when saving is on, so the current ones are kept.
		if (prefs.isSaveFilters()) prefs.setFilters(BelvaBex.filterGroups);
		prefs.setSortTree(configuration.sortTreeCheckbox.isSelected());
		prefs.setRolloverPreview(configuration.rolloverCheckbox.isSelected());
		prefs.setUseNativeChooser(configuration.nativeChooserCheckbox.isSelected());
		prefs.setAllowUpdates(configuration.allowUpdatesCheckbox.isSelected());
		prefs.setBackup(configuration.backupCheckbox.isSelected());
		prefs.setExportWidth((Integer)configuration.exportWidthSpinner.getValue());
		prefs.setExportHeight((Integer)configuration.exportHeightSpinner.getValue());
		prefs.setExportOriginalSize(configuration.exportOriginalCheckbox.isSelected());
		prefs.setExportExif(configuration.exportExifCheckbox.isSelected());
		prefs.setExportPainter(configuration.exportPainterCheckbox.isSelected());
		prefs.setUpdateCheckUrl(configuration.updateUrlField.getText().trim());
		// the editor holds a typed name not yet committed to the box
		Object db = configuration.dbComboBox.getEditor().getItem();
		// A blank editor leaves the current database unchanged. A name already listed is not added
		// a second time.
		if (db != null && db.toString().trim().length() > 0) {
			String name = db.toString().trim();
			if (!prefs.getDbNames().contains(name)) prefs.addDbName(name);
			prefs.setCurrentDB(name);
		}
		// Prefs are saved before onDone applies them on the event thread.
		AppPrefs.savePrefs(null);
		return prefs;
	}

	@Override
	protected void onDone(Object obj) {

		AppPrefs prefs = (AppPrefs)obj;
		BelvaBex.loadPrefs(prefs);
		// An empty path keeps the previous exifToolFile.
		if (prefs.getExiftoolPath().length() > 0) BelvaBex.exifToolFile = new File(prefs.getExiftoolPath());
		BelvaBex.startBackgroundScan();
	}
}
