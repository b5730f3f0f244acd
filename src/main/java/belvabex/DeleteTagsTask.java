/*
 * Stops the background worker off the UI thread and ignores its result. Once that finishes, it
 * removes the chosen tags from the catalog through ExifPane.
 */
package belvabex;

import java.util.ArrayList;

import javax.swing.JFrame;

final class DeleteTagsTask extends ProgressTask {

	private RemoveFromCatalogTagsAction owner;
	private ArrayList tags;

	DeleteTagsTask(RemoveFromCatalogTagsAction owner, JFrame[] blocklist, ArrayList tagList) {

		super(blocklist);
		this.owner = owner;
		this.tags = tagList;
	}

	@Override
	protected Object doInBackground() {

		return BelvaBex.stopWorker();
	}

	@Override
	protected void onDone(Object obj) {

		ExifPane.removeTagsFromCatalog(tags);
	}
}
