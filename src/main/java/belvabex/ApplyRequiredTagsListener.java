package belvabex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes the "Set" button's actions to the selection panel; the event itself is ignored.
 */
final class ApplyRequiredTagsListener implements ActionListener
{
	private SelectionPanel panel;
	
	/**
	 * Holds one panel; every click applies that panel's required tags through the static method.
	 */
	ApplyRequiredTagsListener(SelectionPanel panel) { this.panel = panel; }
	
	@Override
	public final void actionPerformed(ActionEvent e)
	{
		SelectionPanel.applyRequiredTags(panel);
	}
}
