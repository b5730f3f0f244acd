package belvabex;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards click, enter and exit events on the link label to the picker panel.
 */
final class PickerPanelMouseListener extends MouseAdapter
{
	private PickerPanel panel;
	
	PickerPanelMouseListener(PickerPanel pickerPanel)
	{
		super();
		panel = pickerPanel;
	}
	
	@Override
	public final void mouseClicked(MouseEvent e)
	{
		PickerPanel.toggleAdvanced(panel);
	}
	
	@Override
	public final void mouseEntered(MouseEvent e)
	{
		PickerPanel.showHandCursor(panel);
	}
	
	@Override
	public final void mouseExited(MouseEvent e)
	{
		PickerPanel.showDefaultCursor(panel);
	}
}
