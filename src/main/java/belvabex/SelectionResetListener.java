package belvabex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes reset actions to the selection panel; the event itself is ignored.
 */
final class SelectionResetListener implements ActionListener
{
	private SelectionPanel panel;
	
	SelectionResetListener(SelectionPanel panel) { this.panel = panel; }
	
	@Override
	public final void actionPerformed(ActionEvent e)
	{
		SelectionPanel.applyRequiredTags(panel);
	}
}
