/*
 * Exports data for the tag named in one main list line to a file that the user picks.
 */
package belvabex;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;

class ExportTagDataAction extends AbstractAction {
	final String item;
	final PaneMouseListener listener;

	ExportTagDataAction(PaneMouseListener paneMouseListener, String label, String item) {
		super(label);
		this.listener = paneMouseListener;
		this.item = item;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The name is the text before the first colon, so "ISO: 200" gives "ISO".
		String tagName = this.item.substring(0, this.item.indexOf(':'));

		// A null file, from a cancel or a declined overwrite, makes exportTagData do nothing.
		File file = this.listener.exifPane.chooseSaveFile();
		ExifPane.exportTagData(this.listener.exifPane, file, tagName);

	}
}
