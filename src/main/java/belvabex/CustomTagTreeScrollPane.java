package belvabex;

import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.JTree;

/**
 * Scroll pane around the custom tag tree, sized so the dialog keeps its size however many tags
 * the tree holds.
 */
class CustomTagTreeScrollPane extends JScrollPane {

	CustomTagTreeScrollPane(CustomTagManagerPanel manager, JTree tree) {
		super(tree);
	}

	@Override
	public Dimension getPreferredSize() {
		// Always 400 by 300, whatever the tree's size, so the layout never grows with the tree.
		return new Dimension(400, 300);
	}
}
