package belvabex;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Makes a double click in the selection panel act as a press of its right button.
 */
final class RightButtonDoubleClickListener extends MouseAdapter
{
	private SelectionPanel panel;
		
	RightButtonDoubleClickListener(SelectionPanel panel) { super(); this.panel = panel; }
		
	@Override
	public final void mouseClicked(MouseEvent e)
	{
		// a double click acts like pressing the right button
		if (e.getClickCount() == 2)
			panel.rightButton.doClick();
	}
}
