/*
 * Makes a label behave as a link. A click calls DBPanel.toggleAdvanced on the panel, and the
 * cursor shows a hand while the pointer is over the label.
 */
package belvabex;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class LinkLabelMouseListener extends MouseAdapter {

	private DBPanel panel;

	LinkLabelMouseListener(DBPanel panel) {

		this.panel = panel;
	}

	@Override
	public void mouseClicked(MouseEvent evt) {

		DBPanel.toggleAdvanced(panel);
	}

	@Override
	public void mouseEntered(MouseEvent evt) {

		DBPanel.showHandCursor(panel);
	}

	@Override
	public void mouseExited(MouseEvent evt) {

		DBPanel.showDefaultCursor(panel);
	}
}
