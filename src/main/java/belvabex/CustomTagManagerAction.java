package belvabex;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public class CustomTagManagerAction extends AbstractAction {
	public CustomTagManagerAction() {
		super("Custom Tag Manager...");

		// add a menu item mnemonic and an accelerator
		putValue(MNEMONIC_KEY, KeyEvent.VK_E);
		// On Mac the platform menu shortcut modifier is used for the accelerator.
		if (BelvaBex.isMac()) {
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_E,
												   Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		} else {
			// non-mac accelerator
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_E,
												   KeyEvent.SHIFT_MASK | KeyEvent.ALT_MASK));
		}

		// toolbar item icon
		putValue(SMALL_ICON, PhotoUtils.loadResourceIcon(this,
													"tag_blue.png", ""));
		putValue(SHORT_DESCRIPTION, "Custom Tag Manager");
	}

	/**
	 * Show the custom tag management dialog.
	 *
	 * @param e The ActionEvent.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// create the panel
		final CustomTagManagerPanel panel = new CustomTagManagerPanel();
		
		// show the panel
		int result = JOptionPane.showConfirmDialog(BelvaBex.mainFrame, panel,
				"Custom Tag Manager", JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE);
		
		// Edits are applied only on OK; cancel discards the panel's working copy.
		if (result == JOptionPane.OK_OPTION) {
			// apply the edited custom tags
			JFrame parents[] = new JFrame[1];
			parents[0] = BelvaBex.mainFrame;
			CustomTagApplier tagApplier = new CustomTagApplier(
				parents, panel);
			// The applier's start method runs the update of the edited tags.
			tagApplier.start();
		}
	}
}
