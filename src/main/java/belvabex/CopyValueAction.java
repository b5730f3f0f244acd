package belvabex;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CopyValueAction extends AbstractAction {
	final String item;
	final PaneMouseListener listener;

	CopyValueAction(PaneMouseListener paneMouseListener, String string, String item) {
		super(string);
		this.listener = paneMouseListener;
		this.item = item;
	}

	@Override
	public void actionPerformed(ActionEvent arg0) {
		// The value begins two characters after the colon, skipping ": ".
		String tagValue = this.item.substring(this.item.indexOf(':') + 2);
		StringSelection ss = new StringSelection(tagValue);
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, ss);
	}
}
