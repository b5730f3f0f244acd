package belvabex;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Applies the edited map script after stopping any tree build, then rebuilds painters and items.
 */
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
		return BelvaBex.stopTreeBuild();
	}
	
	@Override
	protected final void onDone(Object stopped)
	{
		if ((Boolean) stopped)
			JOptionPane.showMessageDialog(BelvaBex.mainFrame, "Options changed. Tree build stopped.");
		
		// The script is stored before onUnload is called and items are reloaded.
		AppPrefs.getInstance().setScript(listener.panel.getScript());
    	
    	ImagePanel.getInstance().setPainter(null);
  	ThumbnailPanel.getInstance().setPainter(null);
  	ThumbnailPanel.getInstance().setPreviewPainter(null);
  	
  	BelvaBex.cachedItems.clear();
    	
    boolean loaded = BelvaBex.loadedItems.size() > 0;
    
    boolean scanned = BelvaBex.scannedItems.size() > 0;
    
    BelvaBex.loadedItems.clear();
    BelvaBex.scannedItems.clear();
    
    BelvaBex.scriptEngine.callFunction("onUnload");
    
    BelvaBex.resetView();
    
    BelvaBex.reloadItems(loaded);
    
    BelvaBex.rescanItems(scanned);
	}
}
