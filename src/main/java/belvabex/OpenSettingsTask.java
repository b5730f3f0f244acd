package belvabex;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * Opens a settings file chosen by path, records it at the front of the recent list (max 20), and
 * reloads items under the new preferences.
 */
final class OpenSettingsTask extends ProgressTask
{
	private File file;
	
	OpenSettingsTask(JFrame[] frames, File file)
	{
		super(frames);
		this.file = file;
	}
	
	@Override
	protected final Object doInBackground()
	{
		BelvaBex.prepareSettingsSwitch();
		return BelvaBex.stopTreeBuild();
	}
	
	@Override
	protected final void onDone(Object stopped)
	{
		if ((Boolean) stopped)
			JOptionPane.showMessageDialog(BelvaBex.mainFrame, "Options changed. Tree build stopped.");
				
		AppPrefs preferences;
		ArrayList recent;
		final String settings_path = file.getAbsolutePath();
		
		recent = AppPrefs.getInstance().getRecentSettings();
		// A known path keeps its existing menu item and just moves it to index 3; a new path gets
		// a fresh item.
		if (recent.contains(settings_path))
		{
			// update the recent item position to the front of the list
			final int index = recent.indexOf(settings_path);
			final JMenuItem item = BelvaBex.settingsMenu.getItem(index + 3);
			BelvaBex.settingsMenu.remove(index + 3);
			BelvaBex.settingsMenu.insert(item, 3);
			recent.remove(settings_path);
		}
		else
		{
			if (BelvaBex.settingsMenu.getItemCount() == 2)
				BelvaBex.settingsMenu.addSeparator();
			
			BelvaBex.settingsMenu.insert(new BelvaBex$ImportRecentAction(settings_path), 3);
		}
		
		recent.add(0, settings_path);
		
		// limit to 20 recent items
		if (recent.size() > 20)
		{
			// With 20 entries at indexes 3..22, the 21st entry sits at menu index 23 after the
			// separator.
			BelvaBex.settingsMenu.remove(23); // don't forget separators and menu items
			recent.remove(20);
		}
		
		ArrayList plugins = AppPrefs.getInstance().getPlugins();

		// load the settings
		BelvaBex.setPreferences(preferences = AppPrefs.load(file));
		
		BelvaBex.setSelection(preferences.getSelection(), false);
		
		ExifPane.getInstance().setSettings(preferences.getExifSettings());
		
		if (!plugins.contains(preferences.getPlugin()))
			preferences.setPlugin("Default");
		
		preferences.setPlugins(plugins);
		preferences.setRecentSettings(recent);
		
		ImagePanel.getInstance().setPainter(null);
		ThumbnailPanel.getInstance().setPainter(null);
		ThumbnailPanel.getInstance().setPreviewPainter(null);
			
		boolean loaded = BelvaBex.loadedItems.size() > 0;
		
		boolean scanned = BelvaBex.scannedItems.size() > 0;
					
		BelvaBex.loadedItems.clear();
		BelvaBex.scannedItems.clear();
					
		BelvaBex.scriptEngine.callFunction("onUnload");
		
		BelvaBex.resetView();
		
		// Unlike the recent-import path, onLoadSettings runs before the reload and rescan here,
		// and cachedItems is not cleared.
		BelvaBex.scriptEngine.callFunction("onLoadSettings");
		
		BelvaBex.reloadItems(loaded);
		BelvaBex.rescanItems(scanned);
		
		BelvaBex.finishSettingsLoad();
	}
}
