package belvabex;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

final class TreeMouseListener extends MouseAdapter {

	private CustomTagManagerPanel panel;

	TreeMouseListener(CustomTagManagerPanel panel) {

		this.panel = panel;
	}

	@Override
	public void mousePressed(MouseEvent e) {

		handleClick(e);
	}

	@Override
	public void mouseReleased(MouseEvent e) {

		// A press is always handled, but a release only when popups are allowed. The popup trigger
		// arrives on press or release depending on the platform.
		if (!BelvaBex.isWindows()) {
			return;
		}
		handleClick(e);
	}

	private void handleClick(MouseEvent e) {

		if (panel.tree.getClosestRowForLocation(e.getX(), e.getY()) == -1) {
			// the tree has no rows
			return;
		}

		// The closest path is used, so a click below the last row acts on the nearest node.
		TreePath path = panel.tree.getClosestPathForLocation(e.getX(), e.getY());
		if (path != null) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
			if (e.isPopupTrigger()) {
				new CustomTagManagerPanel.RootPopup(panel, node).show((JComponent)e.getSource(), e.getX(), e.getY());
			}
			// A double-click edits only nodes holding CustomTagInfo, and only on the press, since a
			// handled release reports the same click count. Other nodes ignore it.
			if (e.getClickCount() == 2 && e.getID() == MouseEvent.MOUSE_PRESSED) {
				if (node.getUserObject() instanceof CustomTagInfo) {
					panel.editNode(node);
				}
			}
		}
	}
}
