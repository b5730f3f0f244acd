/*
 * JTree for right-click menus: a press or release that is the platform's popup trigger first
 * selects the row under the pointer, so the selection follows the right-click. Selection allows
 * several unconnected rows, and on Mac the Left arrow is bound to the tree's selectParent action.
 * The Hashtable constructor builds a hidden root with one child per key, in sorted key order.
 */
package belvabex;

import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class FixedPopupJTree extends JTree {

    static {
        // Runs once when the class loads and affects every popup menu: the click that closes an
        // open popup is passed on to the component underneath instead of being swallowed.
        UIManager.put("PopupMenu.consumeEventOnClose", Boolean.FALSE);
    }

    private static class PopupSelectionAdapter extends MouseAdapter {
        @Override
        public void mousePressed(MouseEvent e) {
            if (e.isPopupTrigger()) processPopup(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger()) processPopup(e);
        }
        
        private void processPopup(MouseEvent e) {
            
            JTree myJTree = (JTree)e.getSource();
            
            int rowIndex = myJTree.getRowForLocation(e.getX(), e.getY());
            // A click outside every row's bounds leaves the selection unchanged.
            if (rowIndex < 0) {
                return;
            }

            // Select the clicked object.
            TreePath rightClickPath = myJTree.getPathForLocation(e.getX(), e.getY());
            // Replaces any multi-selection with this single path.
            myJTree.setSelectionPath(rightClickPath);
        }
    }
    
    public FixedPopupJTree(TreeModel model) {
        super(model);
        getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        addMouseListener(new PopupSelectionAdapter());
        installKeyBindings();
    }

    public FixedPopupJTree(Hashtable t) {
        super(new DefaultTreeModel(createRoot(t), false));
        setRootVisible(false);
        setShowsRootHandles(true);
        getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        addMouseListener(new PopupSelectionAdapter());
        installKeyBindings();
    }

    private static DefaultMutableTreeNode createRoot(Hashtable t) {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
        addHashtableEntries(root, t);
        return root;
    }

    private void installKeyBindings() {
        if (BelvaBex.isMac()) {
            getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "selectParent");
        }
    }

    private static void addHashtableEntries(DefaultMutableTreeNode node, Hashtable hash) {
        ArrayList keys = new ArrayList();
        Enumeration e = hash.keys();
        while (e.hasMoreElements()) {
            keys.add(e.nextElement());
        }
        // Sorting needs mutually comparable keys; only this top level is sorted, since nested
        // Hashtable values become DynamicUtilTreeNode children in the table's own enumeration
        // order.
        Collections.sort(keys);
        Iterator i = keys.iterator();
        while (i.hasNext()) {
            Object key = i.next();
            node.add(new JTree.DynamicUtilTreeNode(key, hash.get(key)));
        }
    }
}
