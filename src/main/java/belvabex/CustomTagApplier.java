/*
 * Stops the background worker and tells the user if a tree build was interrupted. It then applies
 * the panel's custom tags and starts a new tree build.
 */
package belvabex;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

final class CustomTagApplier extends ProgressTask {

	private CustomTagManagerPanel panel;

	CustomTagApplier(JFrame[] blocklist, CustomTagManagerPanel panel) {

		super(blocklist);
		this.panel = panel;
	}

	@Override
	protected Object doInBackground() {

		return BelvaBex.stopWorker();
	}

	@Override
	protected void onDone(Object obj) {

		boolean stopped = (Boolean)obj;
		if (stopped) {
			JOptionPane.showMessageDialog(BelvaBex.mainFrame, "Options changed. Tree build stopped.");
		}

		// The tags are applied and the build restarted whether or not a worker was stopped.
		BelvaBex.setCustomTags(panel.getCustomTags());
		BelvaBex.startBuildTree(null);
	}
}
