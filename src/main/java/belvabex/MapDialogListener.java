/*
 * Handles value changes of the option pane in the script map dialog. "Clear Map" asks for
 * confirmation and may empty the shared script map. It then resets the pane value, so the dialog
 * stays open and the same button can fire again. "OK" closes the dialog and starts
 * ApplyMapChangesTask, and any other value just closes the dialog.
 */
package belvabex;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

final class MapDialogListener implements PropertyChangeListener
{
	private JDialog dialog;
	private JOptionPane optionPane;
	final JSPanel panel;
	
	MapDialogListener(JDialog dialog, JOptionPane op, JSPanel panel)
	{
		this.dialog = dialog;
		optionPane = op;
		this.panel = panel;
	}
	
	@Override
	public final void propertyChange(PropertyChangeEvent evt)
	{
		String prop = evt.getPropertyName();
		if (dialog.isVisible() && (evt.getSource() == optionPane) && prop.equals(JOptionPane.VALUE_PROPERTY))
	    {
	      // Resetting the value below fires this listener again with UNINITIALIZED_VALUE, and
	      // returning here ignores that second event.
	      if (evt.getNewValue() == JOptionPane.UNINITIALIZED_VALUE)
	      {
	        return;
	      }
	      
	      Object o = evt.getNewValue();
	      if (o.equals("Clear Map"))
	      {
	      	if (JOptionPane.showConfirmDialog(panel, "There are " + JSInterface.getMap().size() + " entries in the map.\nAre you sure you want to clear the map?", "JavaScript Map", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
	      		JSInterface.getMap().clear();
	      	optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
	      	return;
	      }
	      else if (o.equals("OK"))
	      {
	      	dialog.dispose();
	      	new ApplyMapChangesTask(this, BelvaBex.mainFrame).start();
	      	return;
	      }
	      dialog.dispose();
	    }
	}
}
