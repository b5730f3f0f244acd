package belvabex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes action events to the selection panel's secondary handler accessor.
 */
final class SelectionSecondaryListener implements ActionListener
{
	private SelectionPanel panel;
	
	SelectionSecondaryListener(SelectionPanel panel) { this.panel = panel; }
	
	@Override
	public final void actionPerformed(ActionEvent e)
	{
		SelectionPanel.moveToAvailable(panel, e);
	}
}
