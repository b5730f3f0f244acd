package belvabex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes the ">" button's actions to the selection panel,
 * which moves the chosen tags to the selected list.
 */
final class MoveToSelectedListener implements ActionListener
{
	private SelectionPanel panel;
	
	MoveToSelectedListener(SelectionPanel panel) { this.panel = panel; }
	
	@Override
	public final void actionPerformed(ActionEvent e)
	{
		// Forwards to the static SelectionPanel method with the stored panel and the unchanged
		// event.
		SelectionPanel.moveToSelected(panel, e);
	}
}
