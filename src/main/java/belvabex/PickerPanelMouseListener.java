package belvabex;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards click, enter and exit events to the picker panel's accessors.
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
		PickerPanel.access$2000(panel);
	}
	
	@Override
	public final void mouseEntered(MouseEvent e)
	{
		PickerPanel.access$2100(panel);
	}
	
	@Override
	public final void mouseExited(MouseEvent e)
	{
		PickerPanel.access$2200(panel);
	}
}
