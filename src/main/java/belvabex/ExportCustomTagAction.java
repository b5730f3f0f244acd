/*
 * Writes one tag and its entry list to a file the user chooses, as a serialized HashMap with a
 * single key. This is the same map shape that the manager's import reads back and checks for name
 * clashes. The chosen location is remembered as the default custom tag directory for later imports
 * and exports.
 */
package belvabex;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.tree.DefaultMutableTreeNode;

class ExportCustomTagAction extends AbstractAction {
	final CustomTagManagerPanel.RootPopup popup;
	final DefaultMutableTreeNode node;
	final CustomTagManagerPanel manager;

	ExportCustomTagAction(CustomTagManagerPanel.RootPopup popup, String s, CustomTagManagerPanel manager, DefaultMutableTreeNode node) {
		super(s);
		this.popup = popup;
		this.manager = manager;
		this.node = node;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String tag = (String)node.getUserObject();
		// The list is put into the map without copying, so the file reflects the manager's current
		// in-dialog edits.
		ArrayList<CustomTagInfo> ctis = popup.manager.customTags.get(tag);
		// build a hashmap
		HashMap<String, ArrayList<CustomTagInfo>> exported
			= new HashMap<String, ArrayList<CustomTagInfo>>();
		exported.put(tag, ctis);
		// show filechooser
		File location;
		// Unlike the import, which passes false and null, this call passes true and the tag name.
		if ((location = BelvaBex.chooseSettingsFile(
				BelvaBex.existingFile(AppPrefs.getInstance()
				.getDefaultCustomTagDir()), true, tag, 0, popup.manager)) != null) {
			// Cache this location for import next time
			BelvaBex.setCustomTagDir(location);
			
			// write the metadata
			ObjectOutputStream out = null;
			try {
				out = new ObjectOutputStream(
						new FileOutputStream(location));
				out.writeObject(exported);
			} catch (IOException x) {
				PhotoUtils.showError(x, null);
				x.printStackTrace();
				return;
			} finally {
				// The stream is closed in every case, including after a write error.
				PhotoUtils.closeQuietly(out);
			} // try
		}
	}
}
