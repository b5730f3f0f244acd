package belvabex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes action events to the selection panel's main handler accessor.
 */
final class SelectionActionListener implements ActionListener
{
	private SelectionPanel panel;
	
	SelectionActionListener(SelectionPanel panel) { this.panel = panel; }
	
	@Override
	public final void actionPerformed(ActionEvent e)
	{
		SelectionPanel.moveToSelected(panel, e);
	}
}
