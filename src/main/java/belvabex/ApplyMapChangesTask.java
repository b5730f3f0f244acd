/*
 * Applies the script dialog's text once OK is pressed. The background step stops the tree worker.
 * onDone then stores the panel's script text in the preferences and drops all painters and
 * registered commands. It calls the script's onUnload, reapplies the script options and rebuilds
 * the user and plugin menus.
 */
package belvabex;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

final class ApplyMapChangesTask extends ProgressTask
{
	private MapDialogListener listener;
	
	ApplyMapChangesTask(MapDialogListener listener, JFrame... frames)
	{
		super(frames);
		this.listener = listener;
	}
	
	@Override
	protected final Object doInBackground()
	{
		return BelvaBex.stopWorker();
	}
	
	@Override
	protected final void onDone(Object stopped)
	{
		if ((Boolean) stopped)
			JOptionPane.showMessageDialog(BelvaBex.mainFrame, "Options changed. Tree build stopped.");
		
		AppPrefs.getInstance().setJs(listener.panel.getText());
    	
    	ImagePanel.getInstance().setPainter(null);
  	ThumbnailPanel.getInstance().setPainter(null);
  	ThumbnailPanel.getInstance().setPreviewPainter(null);
  	
  	BelvaBex.commands.clear();
    	
    // Taken before the lists are cleared and passed to the rebuilds below, which cannot learn it
    // after the clear.
    boolean hadUserCommands = BelvaBex.userCommands.size() > 0;
    
    boolean hadPluginCommands = BelvaBex.pluginCommands.size() > 0;
    
    BelvaBex.userCommands.clear();
    BelvaBex.pluginCommands.clear();
    
    BelvaBex.scriptHost.callFunction("onUnload");
    
    BelvaBex.applyScriptOptions();
    
    BelvaBex.rebuildUserMenu(hadUserCommands);
    
    BelvaBex.rebuildPluginsMenu(hadPluginCommands);
	}
}
