package belvabex;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Makes a double click in the selection panel act as a press of its left button.
 */
final class LeftButtonDoubleClickListener extends MouseAdapter
{
	private SelectionPanel panel;
	
	LeftButtonDoubleClickListener(SelectionPanel panel) { super(); this.panel = panel; }
	
	@Override
	public final void mouseClicked(MouseEvent e)
	{
		// a double click acts like pressing the left button
		if (e.getClickCount() == 2)
				panel.leftButton.doClick();
	}
}
