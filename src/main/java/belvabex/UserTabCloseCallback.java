/*
 * Controls closing of user tabs in a Substance tabbed pane. Clicking a tab's area never closes it.
 * The close button asks for confirmation and, on yes, drops the tab's tag set and list from
 * ExifPane before letting the pane close the tab.
 */
package belvabex;

import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

import org.pushingpixels.substance.api.SubstanceConstants;
import org.pushingpixels.substance.api.SubstanceConstants.TabCloseKind;
import org.pushingpixels.substance.api.tabbed.TabCloseCallback;

final class UserTabCloseCallback implements TabCloseCallback {

	private ExifPane exifPane;

	UserTabCloseCallback(ExifPane exifPane) {

		this.exifPane = exifPane;
	}

	@Override
	public TabCloseKind onAreaClick(JTabbedPane pane, int tabIndex, MouseEvent mouseEvt) {

		return SubstanceConstants.TabCloseKind.NONE;
	}

	@Override
	public TabCloseKind onCloseButtonClick(JTabbedPane pane, int tabIndex, MouseEvent mouseEvt) {

		// Acts on the tab whose close button was clicked, which need not be the selected one.
		String title = pane.getTitleAt(tabIndex);
		int choice = JOptionPane.showConfirmDialog(
			BelvaBex.mainFrame, "Are you sure you want to close tab '" + title + "'?", "User Tab", JOptionPane.YES_NO_OPTION);
		if (choice == JOptionPane.YES_OPTION) {
			exifPane.combinedUserTags.remove(title);
			// Tab indexes are one ahead of userLists, so closing tab 2 removes list 1.
			exifPane.userLists.remove(tabIndex - 1);
			System.out.println(exifPane.combinedUserTags.size() + " " + exifPane.userLists.size());
			System.out.println("removed tab");
			// THIS lets Substance close just the clicked tab, while NONE leaves all tabs open.
			return SubstanceConstants.TabCloseKind.THIS;
		}
		return SubstanceConstants.TabCloseKind.NONE;
	}

	@Override
	public String getAreaTooltip(JTabbedPane pane, int tabIndex) {

		return "Tab";
	}

	@Override
	public String getCloseButtonTooltip(JTabbedPane pane, int tabIndex) {

		return "Close Filter";
	}
}
