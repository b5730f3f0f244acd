/*
 * Handles button presses on the console dialog's option pane. Clear empties the console and keeps
 * the dialog open, while any other chosen value disposes the dialog.
 */
package belvabex;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

final class DialogCloseListener implements PropertyChangeListener {

	private ConsoleAction consoleAction;
	private JDialog consoleDialog;
	private JOptionPane optionPane;

	DialogCloseListener(ConsoleAction consoleAction, JDialog consoleDialog, JOptionPane optionPane) {
		this.consoleAction = consoleAction;
		this.consoleDialog = consoleDialog;
		this.optionPane = optionPane;
	}

	@Override
	public void propertyChange(PropertyChangeEvent e) {

		String prop = e.getPropertyName();
		// Only value changes from this pane while the dialog is showing are handled.
		if (consoleDialog.isVisible() && (e.getSource() == optionPane) &&
			(prop.equals(JOptionPane.VALUE_PROPERTY)))	{
			// ignore reset
			if (e.getNewValue() == JOptionPane.UNINITIALIZED_VALUE) {
				return;
			}
			else if (e.getNewValue().equals("Clear")) {
				consoleAction.consolePanel.clear();
				// Resetting the value lets the same button fire again. The reset event this causes
				// returns early in the branch above.
				optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
				return;
			}
			else if (e.getNewValue().equals("Close")) {
				// nothing extra to do, the dialog is closed below
			}
			consoleDialog.dispose();
		}
	}
}
