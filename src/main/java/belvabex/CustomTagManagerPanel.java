package belvabex;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Edit and export custom tags.
 *
 * @see Filter
 */
public class CustomTagManagerPanel extends JPanel {
	JTree tree;
	HashMap<String, ArrayList<CustomTagInfo>> customTags;

	public final HashMap<String, ArrayList<CustomTagInfo>> getCustomTags() {
		return this.customTags;
	}

	public CustomTagManagerPanel() {
		super();
		setLayout(new BorderLayout(0, 0));
	
		// create a tree from the map of custom tags
		customTags = (HashMap<String, ArrayList<CustomTagInfo>>)BelvaBex.customTags.clone();
		Hashtable entriesByTag = new Hashtable();
		for (String tag: customTags.keySet()) {
			ArrayList<CustomTagInfo> filters = customTags.get(tag);
			ArrayList<CustomTagInfo> newFilters = new ArrayList<CustomTagInfo>();
			for (CustomTagInfo cti : filters) {
				try {
					// Each CustomTagInfo is cloned shallowly, so its filters list is still shared
					// with the global entry.
					newFilters.add((CustomTagInfo)cti.clone());
				} catch (CloneNotSupportedException e) {
					// An entry that cannot be cloned is dropped from the working copy.
					continue;
				}
			}
			// Replacing the value of an existing key while iterating keySet is allowed; it is not
			// a structural change.
			customTags.put(tag, newFilters);
			Object[] ctiArray = new Object[newFilters.size()];
			int index = 0;
			for (CustomTagInfo cti : newFilters)
				ctiArray[index++] = cti;
			// Sorted by value through CustomTagInfo.compareTo, so the tree shows children
			// alphabetically; the list itself keeps insertion order.
			Arrays.sort(ctiArray);
			entriesByTag.put(tag, ctiArray);
		}
		tree = new FixedPopupJTree(entriesByTag);
		CustomTagManagerPanelClosure scrollPane = new CustomTagManagerPanelClosure(this, tree);
		tree.addMouseListener(new TreeMouseListener(this));
		this.add(scrollPane, BorderLayout.CENTER);
		
		// toolbar at top
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.add(new CustomTagManagerPanel$AddAction(this));
		toolBar.add(new CustomTagManagerPanel$ImportAction(this));
		this.add(toolBar, BorderLayout.NORTH);
	}

	/**
	 * Edit a custom tag.
	 *
	 * @param selectedNode The node to edit.
	 */
	public final void editNode(final DefaultMutableTreeNode selectedNode) {
		// edit a tag
		String oldCustomTag = (String)((DefaultMutableTreeNode)selectedNode
			.getParent()).getUserObject();
		CustomTagInfo oldCustomTagInfo = (CustomTagInfo)selectedNode
			.getUserObject();
		
		// show the dialog
		CustomTagPanel panel = new CustomTagPanel(
			oldCustomTag, oldCustomTagInfo.value);
		panel.setFilters(oldCustomTagInfo.filters);
		int result = JOptionPane.showConfirmDialog(this, panel,
			"Custom Tag Filter", JOptionPane.OK_CANCEL_OPTION,
			JOptionPane.PLAIN_MESSAGE);

		// Three cases: same tag (edit in place), another existing tag (move the entry), or a new
		// tag name.
		if (result == JOptionPane.OK_OPTION) {
			// make changes from dialog
			if (customTags.containsKey(panel.getCustomTag())) {
				// tag already exists: may be editing children
				if (panel.getCustomTag().equals(oldCustomTag)) {
					// yup: update the child
					oldCustomTagInfo.value = panel.getTagValue();
					// The node still holds this object, so the tree needs no structural update
					// here.
					oldCustomTagInfo.filters = panel.getFilters();
				} else {
					// no: remove and re-add
					// remove from data structures
					String tag = (String)((DefaultMutableTreeNode)selectedNode
						.getParent()).getUserObject();
					customTags.get(tag).remove(oldCustomTagInfo);
					// remove from tree
					((DefaultTreeModel)tree.getModel()).removeNodeFromParent(
						selectedNode);
					// create new tag info
					CustomTagInfo cti = new CustomTagInfo(panel.getTagValue(),
						panel.getFilters());
					// add to data structure
					customTags.get(panel.getCustomTag()).add(cti);
					// add to tree
					Enumeration e = ((DefaultMutableTreeNode)tree.getModel()
						.getRoot()).children();
					while (e.hasMoreElements()) {
						DefaultMutableTreeNode n = (DefaultMutableTreeNode)e
							.nextElement();
						if (((String)n.getUserObject()).equals(
								panel.getCustomTag())) {
							((DefaultTreeModel)tree.getModel()).insertNodeInto(
								new DefaultMutableTreeNode(cti), n,
								n.getChildCount());
							// Only the first tag node whose name matches receives the moved entry.
							return;
						}
					}
				}
			} else {
				// no: remove from parent and add to tree
				// remove from data structure
				String tag = (String)((DefaultMutableTreeNode)selectedNode
					.getParent()).getUserObject();
				// The old tag stays in the map and tree even if this removal leaves its list
				// empty.
				customTags.get(tag).remove(oldCustomTagInfo);
		
				// remove from tree
				((DefaultTreeModel)tree.getModel()).removeNodeFromParent(
					selectedNode);
				
				// create new tag
				CustomTagInfo cti = new CustomTagInfo(panel.getTagValue(), panel
					.getFilters());
				ArrayList<CustomTagInfo> list = new ArrayList<CustomTagInfo>();
				list.add(cti);
				customTags.put(panel.getCustomTag(), list);
				// add a tag node holding the entry to the tree
				DefaultMutableTreeNode root = (DefaultMutableTreeNode)tree.getModel()
					.getRoot();
				DefaultMutableTreeNode tagNode = new DefaultMutableTreeNode(
					panel.getCustomTag());
				root.add(tagNode);
				tagNode.add(new DefaultMutableTreeNode(cti));
				((DefaultTreeModel)tree.getModel()).nodeStructureChanged(root);
			}
		}
	}

	/**
	 * Right-click menu of a tree node: a tag node offers Add, Export and Delete, a rule node Edit
	 * and Delete.
	 */
	static class RootPopup extends JPopupMenu {
		final CustomTagManagerPanel manager;

		RootPopup(CustomTagManagerPanel manager, DefaultMutableTreeNode node) {
			this.manager = manager;
			if (node.getUserObject() instanceof String) {
				add(new CustomTagManagerPanelRootPopupClosure(this, "Add...", manager, node));
				add(new CustomTagManagerPanelRootPopupClosure2(this, "Export...", manager, node));
			} else {
				add(new CustomTagManagerPanelRootPopupClosure3(this, "Edit...", manager, node));
			}
			add(new CustomTagManagerPanelRootPopupClosure4(this, "Delete", manager, node));
		}
	}
}
