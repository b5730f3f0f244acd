package belvabex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes the "<" button's actions to the selection panel,
 * which moves the chosen tags back to the available list.
 */
final class MoveToAvailableListener implements ActionListener
{
	private SelectionPanel panel;
	
	MoveToAvailableListener(SelectionPanel panel) { this.panel = panel; }
	
	@Override
	public final void actionPerformed(ActionEvent e)
	{
		// Forwards to the static SelectionPanel method with the panel given at construction and
		// the unchanged event.
		SelectionPanel.moveToAvailable(panel, e);
	}
}
