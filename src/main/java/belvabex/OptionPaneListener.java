package belvabex;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Listens for OK, Reset or Cancel options in the tree filter dialog
 */
final class OptionPaneListener implements PropertyChangeListener {
	private JDialog dialog;
	private JOptionPane pane;
	final MainFilterPanel panel;

	/**
	 * @param dialog the filter dialog
	 * @param pane   the option pane shown in the dialog
	 * @param panel  the filter panel
	 */
	OptionPaneListener(JDialog dialog, JOptionPane pane, MainFilterPanel panel) {
		this.dialog = dialog;
		this.pane = pane;
		this.panel = panel;
	}

	@Override
	public final void propertyChange(PropertyChangeEvent evt) {
		String prop = evt.getPropertyName();

		// Only value changes from this pane while the dialog is showing are acted on; other
		// property changes from the pane are ignored.
		if (dialog.isVisible() && (evt.getSource() == pane) && (prop.equals(JOptionPane.VALUE_PROPERTY))) {
			if (evt.getNewValue() == JOptionPane.UNINITIALIZED_VALUE)
				return;
			if (evt.getNewValue().equals("Reset")) {
				panel.resetFilters();
				// Clearing the value keeps the dialog open and lets Reset fire again; the check
				// above skips the event this causes.
				pane.setValue(JOptionPane.UNINITIALIZED_VALUE);
				return;
			}
			if (evt.getNewValue().equals("OK")) {
				new FilterApplier(this, BelvaBex.mainFrame).start();
			}
			// Any value other than Reset, including Cancel or closing the window, disposes the
			// dialog; only OK also starts a rebuild.
			dialog.dispose();
		}
	}

}
