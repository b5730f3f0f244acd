/*
 * Applies the tag picker's choice. The background step stops the tree worker, and onDone reports
 * whether a build was stopped, then selects the panel's tags with the flag set to true.
 */
package belvabex;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

final class PickerPanelApplyTask extends ProgressTask
{
	private PickerPanel panel;
	
	PickerPanelApplyTask(JFrame frame[], PickerPanel panel)
	{
		super(frame);
		this.panel = panel;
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
	  BelvaBex.selectTags(panel.getValue(), true);
	}
}
