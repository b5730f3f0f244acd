package belvabex;

import java.util.ArrayList;

import javax.swing.JFrame;

final class DeleteTagsTask extends ProgressTask {

	private RemoveFromCatalogAction owner;
	private ArrayList tags;

	DeleteTagsTask(RemoveFromCatalogAction owner, JFrame[] blocklist, ArrayList tagList) {

		super(blocklist);
		this.owner = owner;
		this.tags = tagList;
	}

	@Override
	protected Object doInBackground() {

		// Stops any tree build first. The tags are then removed in onDone whatever the result.
		return BelvaBex.stopTreeBuild();
	}

	@Override
	protected void onDone(Object obj) {

		ExifPane exifPane = owner.paneListener.exifPane;
		exifPane.removeFromCatalog(tags);
	}
}
