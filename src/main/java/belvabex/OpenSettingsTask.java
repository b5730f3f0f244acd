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
		BelvaBex.stopBackgroundScan();
		return BelvaBex.stopWorker();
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
			
			BelvaBex.settingsMenu.insert(new ImportRecentAction(settings_path), 3);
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
		
		ArrayList dbNames = AppPrefs.getInstance().getDbNames();

		// onUnload runs against the old state, before the new settings are installed.
		BelvaBex.scriptHost.callFunction("onUnload");

		// load the settings
		BelvaBex.loadPrefs(preferences = AppPrefs.loadFromFile(file));
		
		BelvaBex.selectTags(preferences.getTag(), false);
		
		ExifPane.getInstance().setCombinedUserTags(preferences.getCombinedUserTags());
		
		if (!dbNames.contains(preferences.getCurrentDB()))
			preferences.setCurrentDB("Default");
		
		preferences.setDbNames(dbNames);
		preferences.setRecentSettings(recent);
		
		ImagePanel.getInstance().setPainter(null);
		ThumbnailPanel.getInstance().setPainter(null);
		ThumbnailPanel.getInstance().setPreviewPainter(null);
			
		boolean hadUserCommands = BelvaBex.userCommands.size() > 0;
		
		boolean hadPluginCommands = BelvaBex.pluginCommands.size() > 0;
					
		BelvaBex.userCommands.clear();
		BelvaBex.pluginCommands.clear();
					
		BelvaBex.applyScriptOptions();
		
		// Unlike the recent-import path, onLoadSettings runs before the menus are rebuilt here,
		// and BelvaBex.commands is not cleared.
		BelvaBex.scriptHost.callFunction("onLoadSettings");
		
		BelvaBex.rebuildUserMenu(hadUserCommands);
		BelvaBex.rebuildPluginsMenu(hadPluginCommands);
		
		BelvaBex.restartBackgroundScan();
	}
}
