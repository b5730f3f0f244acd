package belvabex;

import javax.swing.tree.DefaultMutableTreeNode;

public class SN {

    public String name;
    public String dir;
    DefaultMutableTreeNode node;

    /**
     * The user object must be a SettingsEntry or a String. Anything else throws
     * ClassCastException.
     */
    public SN(DefaultMutableTreeNode dmtn) {
        if (dmtn.getUserObject() instanceof SettingsEntry) {
            SettingsEntry se = (SettingsEntry) dmtn.getUserObject();
            this.name = se.name;
            this.dir = se.path;
        } else
            this.name = (String) dmtn.getUserObject();

        this.node = dmtn;
    }

    /**
     * Leaves node null.
     */
    public SN(String dir, String name) {
        this.dir = dir;
        this.name = name;
    }
}
