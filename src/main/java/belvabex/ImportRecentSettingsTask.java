package belvabex;

import java.io.File;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Switches to a settings file picked from the recent-settings menu, moving it to the front or
 * removing it when the file is gone.
 */
final class ImportRecentSettingsTask extends ProgressTask
{
	private ImportRecentAction importAction;
	private Action action;
	
	ImportRecentSettingsTask(ImportRecentAction importAction, JFrame[] frames, Action action)
	{
		super(frames);
		this.importAction = importAction;
		this.action = action;
	}
	
	@Override
	protected final Object doInBackground()
	{
		// Runs off the event thread; any tree build must be stopped before the settings are
		// replaced in done().
		BelvaBex.stopBackgroundScan();
		return BelvaBex.stopWorker();
	}
	
	@Override
	protected final void onDone(Object stopped)
	{
		// The background result is true only when a running tree build had to be halted.
		if ((Boolean) stopped)
			JOptionPane.showMessageDialog(BelvaBex.mainFrame, "Options changed. Tree build stopped.");
		
		ArrayList recent;
		AppPrefs preferences;
		File settings_file;

		recent = AppPrefs.getInstance().getRecentSettings();
				
		// check if the settings file still exists
		if ((settings_file = new File(importAction.path)).exists() && !settings_file.isDirectory())
		{
			// update the recent item position to the front of the list
			BelvaBex.settingsMenu.remove(recent.indexOf(importAction.path) + 3);
	
			// Recent entries start at menu index 3, after two fixed items and a separator. With
			// exactly two items left, the separator is missing and must be re-added before
			// inserting.
			if (BelvaBex.settingsMenu.getItemCount() == 2)
				BelvaBex.settingsMenu.addSeparator();
				
			BelvaBex.settingsMenu.insert(action, 3);
			
			// move it now to the front
			recent.remove(importAction.path);
			recent.add(0, importAction.path);
						
			// Catalog names are read from the current preferences before the load, so this
			// machine's catalog list survives the switch.
			ArrayList dbNames = AppPrefs.getInstance().getDbNames();
	
			// onUnload must run against the old state, before the new settings are installed.
			BelvaBex.scriptHost.callFunction("onUnload");
			
			// load the settings
			BelvaBex.loadPrefs(preferences = AppPrefs.loadFromFile(new File(importAction.path)));
			
			BelvaBex.selectTags(preferences.getTag(), false);
			
			ExifPane.getInstance().setCombinedUserTags(preferences.getCombinedUserTags());
			
			// A catalog named by the loaded file but not in the list falls back to "Default".
			if (!dbNames.contains(preferences.getCurrentDB()))
				preferences.setCurrentDB("Default");
			
			preferences.setDbNames(dbNames);
			preferences.setRecentSettings(recent);
			
			ImagePanel.getInstance().setPainter(null);
			ThumbnailPanel.getInstance().setPainter(null);
			ThumbnailPanel.getInstance().setPreviewPainter(null);
						
			BelvaBex.commands.clear();
			
			// Whether there were user and plugin commands is captured before clearing, so the
			// rebuilds below remove the old submenus only if there were any.
			boolean hadUserCommands = BelvaBex.userCommands.size() > 0;
			
			boolean hadPluginCommands = BelvaBex.pluginCommands.size() > 0;
						
			BelvaBex.userCommands.clear();
			BelvaBex.pluginCommands.clear();
			
			BelvaBex.applyScriptOptions();
			
			BelvaBex.rebuildUserMenu(hadUserCommands);
			BelvaBex.rebuildPluginsMenu(hadPluginCommands);
			
			BelvaBex.scriptHost.callFunction("onLoadSettings");
			BelvaBex.restartBackgroundScan();
		}
		else
		{
			// Three items left means only the separator remains after removing the last recent
			// entry, so the separator at index 2 goes too.
			BelvaBex.settingsMenu.remove(recent.indexOf(importAction.path) + 3);
			
			// check if separator should be removed
			if (BelvaBex.settingsMenu.getItemCount() == 3)
				BelvaBex.settingsMenu.remove(2);
			
			// remove setting from list
			recent.remove(importAction.path);
			
			JOptionPane.showMessageDialog(BelvaBex.mainFrame, "Unable to import setting.", "Missing File", JOptionPane.ERROR_MESSAGE);
		}
	}
}
