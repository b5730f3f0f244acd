/*
 * Copies the value part of one list line to the system clipboard.
 */
package belvabex;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CopyTagValueAction extends AbstractAction {
	final String item;
	final ListMouseListener listener;

	CopyTagValueAction(ListMouseListener listMouseListener, String label, String item) {
		super(label);
		this.listener = listMouseListener;
		this.item = item;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Skips the colon and the space after it, so "ISO: 200" gives "200".
		String tagValue = this.item.substring(this.item.indexOf(':') + 2);
		StringSelection ss = new StringSelection(tagValue);
		// The selection is passed as its own clipboard owner.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, ss);
	}
}
