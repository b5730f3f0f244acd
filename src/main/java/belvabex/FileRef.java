package belvabex;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Names one file by directory and name. Built from a String node, dir stays null. Built from dir
 * and name, node stays null.
 */
public class FileRef {

    public String name;
    public String dir;
    DefaultMutableTreeNode node;

    /**
     * The user object must be an ImageRecord or a String. Anything else throws
     * ClassCastException.
     */
    public FileRef(DefaultMutableTreeNode dmtn) {
        if (dmtn.getUserObject() instanceof ImageRecord) {
            ImageRecord se = (ImageRecord) dmtn.getUserObject();
            this.name = se.name;
            this.dir = se.path;
        } else
            this.name = (String) dmtn.getUserObject();

        this.node = dmtn;
    }

    /**
     * Leaves node null.
     */
    public FileRef(String dir, String name) {
        this.dir = dir;
        this.name = name;
    }
}
