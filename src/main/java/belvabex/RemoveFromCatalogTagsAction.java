/*
 * Removes the tag names selected in the main list from the saved indexed tag list, then asks
 * whether to delete them from the current catalog too, and starts a DeleteTagsTask only on Yes.
 */
package belvabex;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

class RemoveFromCatalogTagsAction extends AbstractAction {
	final PaneMouseListener listener;

	RemoveFromCatalogTagsAction(PaneMouseListener paneMouseListener, String label) {
		super(label);
		this.listener = paneMouseListener;
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		// The names come without their colon, for example "ISO".
		ArrayList<String> tags = ExifPane.selectedTagNames(this.listener.exifPane.allList, false);
		// This removal happens before the question, whatever the answer is.
		AppPrefs.getInstance().removeIndexedTags(tags);
		if (JOptionPane.showConfirmDialog(BelvaBex.mainFrame, "Selected tags have been "
		+ "removed from the Catalog Importer tag list.\n" + "Do you also want to delete " + "the selected tags from the current catalog?", "Selected Tags",
		JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			new DeleteTagsTask(this, new JFrame[] { BelvaBex.mainFrame }, tags).start();
		}

	}
}
