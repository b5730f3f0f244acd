/*
 * Opens the shared ConsolePanel in a modeless dialog with Close and Clear buttons, bound to
 * Ctrl+Shift+C with mnemonic C. The same panel is reused on every call, so triggering the action
 * while the panel is visible does nothing. A DialogCloseListener watches the option pane's
 * property changes to handle the buttons.
 */
package belvabex;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * Show an output console in a dialog.
 *
 * @see ConsolePanel
 */
public class ConsoleAction extends AbstractAction {
	ConsolePanel consolePanel;
	
	public ConsoleAction(ConsolePanel consolePanel) {
		super("Console");
		this.consolePanel = consolePanel;

		// add mnemonic and accelerator
		putValue(MNEMONIC_KEY, KeyEvent.VK_C);
		
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_C, 
				 InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		// Putting the already visible panel into a second dialog would pull it out of the first
		// one, so the action returns instead.
		if (consolePanel.isShowing())
			return;
		
		// create a dialog
		String[] options = {"Close", "Clear"};
		JOptionPane pane = new JOptionPane(consolePanel, // panel
				JOptionPane.PLAIN_MESSAGE, // message type
				JOptionPane.DEFAULT_OPTION, // option type
				null, // icon
				options,
				options[0]
		);
		// The false argument makes the dialog modeless, so the main window stays usable while
		// output keeps arriving.
		JDialog dialog = new JDialog(BelvaBex.mainFrame, "Console",
				false);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.setContentPane(pane);
		pane.addPropertyChangeListener(new DialogCloseListener(this, dialog,
				pane));
		dialog.pack();
		dialog.setLocationRelativeTo(BelvaBex.mainFrame);
		dialog.setVisible(true);
	}
}
