/*
 * Draws each node of the image tree with an icon chosen by its position and an HTML tooltip.
 * Branch tooltips show the node text and a child count read from the ImageTree singleton's model;
 * leaves holding an ImageRecord show its name and path. One component is reconfigured and returned
 * for every cell.
 */
package belvabex;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.pushingpixels.substance.api.renderers.SubstanceDefaultTreeCellRenderer;

/**
 * A customized tree cell renderer.  Shows icons and tooltips on nodes in the image tree.
 */
class SubstanceRenderer extends SubstanceDefaultTreeCellRenderer {
    private ImageIcon rootIcon = PhotoUtils.loadResourceIcon(this, "root.png", "");
    private ImageIcon imageIcon = PhotoUtils.loadResourceIcon(this, "mg.png", "");
    private ImageIcon folderIcon = PhotoUtils.loadResourceIcon(this, "image.png", "");
    Icon tutorialIcon;

    public SubstanceRenderer() {
        super();
    }

    /** Customize the image tree view */
    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value,
       boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // The superclass call sets text and selection colours first, so the icon and tooltip set
        // below override its defaults.
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        // Every tree value must be a DefaultMutableTreeNode, or this cast throws
        // ClassCastException.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;

        if (!leaf) {
            if (node.isRoot()) {
                this.setIcon(rootIcon);
            } else {
                this.setIcon(folderIcon);
            }

            StringBuilder sb = new StringBuilder("<html>");
            sb.append(value).append("<br>Found: ");
            // The count comes from the shared tree model, so a folder with three children shows
            // "Found: 3".
            sb.append(ImageTree.getInstance().getTreeModel().getChildCount(value));
            this.setToolTipText(sb.toString());
        } else {
            if (node.isRoot()) {
                this.setIcon(rootIcon);
            } else {
                this.setIcon(imageIcon);
            }

            // Show tooltips with name and path
            if (node.getUserObject() instanceof ImageRecord) {
                ImageRecord entry = (ImageRecord) node.getUserObject();
                StringBuilder sb = new StringBuilder("<html>");
                sb.append(entry.name).append("<br>").append(entry.path);
                this.setToolTipText(sb.toString());
            } else {
                // The tooltip is cleared because the reused component would otherwise keep the
                // previous cell's tooltip.
                this.setToolTipText(null);
            }
        }

        return this;
    }
}
