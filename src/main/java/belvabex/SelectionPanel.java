package belvabex;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A user interface panel containing two side-by-side lists, with buttons
 * to move items between the two.  This panel manages the side lists.
 */
public class SelectionPanel extends JPanel {
    /**
     * When true, a shift-press on either arrow button moves a computed set of tags instead of the
     * highlighted items.
     */
    private boolean explicitHack;
    private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private int limit = Integer.MAX_VALUE;
    protected JList availList;
    protected JButton setButton;
    protected JScrollPane availScrollPane;
    protected JScrollPane selScrollPane;
    protected JButton leftButton;
    protected JButton rightButton;
    protected JList selList;

    /** Creates new form SelectionPanel */
    public SelectionPanel() {
        this.availScrollPane = new JScrollPane();
        this.availList = new JList();
        this.rightButton = new JButton();
        this.leftButton = new JButton();
        this.selScrollPane = new JScrollPane();
        this.selList = new JList();
        this.setButton = new JButton();

        // Lists sit in columns 0 and 2, each spanning three rows with weightx 1.0, so extra width
        // is split evenly between them. The buttons stack in column 1 at their preferred width.
        setLayout(new GridBagLayout());

        availScrollPane.setMinimumSize(new Dimension(200, 160));
        availScrollPane.setPreferredSize(new Dimension(200, 160));
        availScrollPane.setViewportView(this.availList);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        add(availScrollPane, gridBagConstraints);

        rightButton.setText(">");
        rightButton.addActionListener(new MoveToSelectedListener(this));

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        // Rows 0 and 1 both take weighty 1.0. With ">" anchored south and "<" anchored north, the
        // two arrows stay together at the vertical middle.
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 5, 5);
        add(rightButton, gridBagConstraints);

        leftButton.setText("<");
        leftButton.addActionListener(new MoveToAvailableListener(this));

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        add(leftButton, gridBagConstraints);

        selScrollPane.setMinimumSize(new Dimension(200, 160));
        selScrollPane.setPreferredSize(new Dimension(200, 160));
        selScrollPane.setViewportView(this.selList);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        add(selScrollPane, gridBagConstraints);

        setButton.setText("Set");
        setButton.setToolTipText("Set the required tags without importing.");
        setButton.addActionListener(new ApplyRequiredTagsListener(this));

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        add(setButton, gridBagConstraints);

        // Mouse handling for both lists
        RightButtonDoubleClickListener availClick = new RightButtonDoubleClickListener(this);
        availList.addMouseListener(availClick);
        LeftButtonDoubleClickListener selClick = new LeftButtonDoubleClickListener(this);
        selList.addMouseListener(selClick);

        // Replace default models with custom models
        FastListModel<String> selModel = new FastListModel<String>();
        selList.setModel(selModel);
        FastListModel<String> availModel = new FastListModel<String>();
        availList.setModel(availModel);
    }

    /** Sets the contents of the available list */
    public final void setAvailableTags(List<String> fileNames) {
        // A fresh model replaces the old one, which drops any highlight in the available list. The
        // selected list is not checked against the new contents.
        FastListModel<String> availModel = new FastListModel<String>();
        for (String s : fileNames) {
            availModel.addItem(s);
        }
        availList.setModel(availModel);
    }

    /** Moves the given tags from the available list to the selected list */
    public final void moveTagsToSelected(List<String> tags) {
        // A null list throws NullPointerException here, before either model changes.
        String[] temp = tags.toArray(new String[0]);
        ((FastListModel<String>) availList.getModel()).removeItems(temp);
        ((FastListModel<String>) selList.getModel()).addItems(temp);
    }

    /** Sets the selection limit. */
    public final void setLimit(int i) {
        limit = i;
    }

    /** Toggles the mode in which shift-moves transfer all items at once. */
    public final void toggleExplicitHack() {
        // Two calls restore the original mode.
        explicitHack = !explicitHack;
    }

    /** Moves the tags of the specified comma-delimited string to the selected list. */
    public final void setTagsFromString(String input) {
        // A null string leaves both lists unchanged.
        if (input != null) {
            String[] temp = PhotoUtils.splitOn(input, ',');
            ((FastListModel<String>) availList.getModel()).removeItems(temp);
            ((FastListModel<String>) selList.getModel()).addItems(temp);
        }
    }
      
    /** Move highlighted items between the two panes */
    final void moveItems(JList source, JList target, boolean toSelected, boolean shiftDown) {
        // toSelected is true when moving toward the selected list; shiftDown carries whether shift
        // was held.
        FastListModel<String> fromModel = ((FastListModel<String>) source.getModel());
        FastListModel<String> toModel = ((FastListModel<String>) target.getModel());

        String[] selItems;

        if (shiftDown && explicitHack) {
            // Move all items at once, based on the required tags
            ArrayList<String> reqs = BelvaBex.collectTagNames();
            // Shift-move to the selected list takes the required tags, drops those already
            // selected, then drops those BelvaBex does not report as available. Example: required
            // [a,b], selected [a] moves only b, if b is available.
            if (toSelected) {
                for (int i = 0; i < toModel.getSize(); i++) {
                    String tag = toModel.getItem(i);
                    if (reqs.contains(tag)) {
                        // remove(Object) drops only the first occurrence of the tag.
                        reqs.remove(tag);
                    }
                }
                Iterator iter = reqs.iterator();
                while (iter.hasNext()) {
                    String current = (String) iter.next();
                    if (!BelvaBex.isKnownTag(current)) {
                        iter.remove();
                    }
                }
                selItems = reqs.toArray(new String[reqs.size()]);
            } else {
                // Shift-move back to the available list takes every selected tag that is not
                // required, so required tags stay selected. Example: required [a], selected
                // [a,c,d] moves c and d.
                ArrayList<String> optional = new ArrayList<String>();
                for (int i = 0; i < fromModel.getSize(); i++) {
                    String tag = fromModel.getItem(i);
                    if (!reqs.contains(tag)) {
                        optional.add(tag);
                    }
                }

                selItems = optional.toArray(new String[optional.size()]);
            }
        } else {
            Object[] objects = source.getSelectedValues();
            selItems = new String[objects.length];
            // Copying into a String[] throws ArrayStoreException if a list holds a non-String
            // value.
            System.arraycopy(objects, 0, selItems, 0, objects.length);
        }

        // When nothing is to be moved, no list changes and no event fires.
        if (selItems.length > 0) {
            // The source highlight is cleared first so the removal leaves no highlight on rows
            // that shift into removed positions.
            source.getSelectionModel().clearSelection();
            fromModel.removeItems(selItems);
            toModel.addItems(selItems);
            target.getSelectionModel().setSelectionInterval(0, selItems.length);
            target.getSelectionModel().clearSelection();
            // Old and new are both null, a pair PropertyChangeSupport never treats as unchanged,
            // so the event fires on every move. Only listeners added through the named-property
            // overrides below receive it.
            changeSupport.firePropertyChange("sc", null, null);
        }
    }

    /** Gets the comma-separated concatenated string of tag items */
    public final String joinSelectedTags() {
        // Produces "a,b,c" for [a,b,c], "a" for one tag and "" for an empty list. No comma follows
        // the last item.
        FastListModel<String> selModel = (FastListModel<String>) selList.getModel();
        int itemCount = 0;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < selModel.getSize(); i++) {
            String tag = selModel.getItem(i);
            sb.append(tag);
            if (itemCount < selModel.getSize()-1) {
                sb.append(",");
            }
            itemCount++;
        }
        return sb.toString();
    }

    /** Gets the list of selected tags */
    public final ArrayList<String> getSelectedTags() {
        // Returns a new list on each call, so changing it does not alter the panel.
        return toArrayList((FastListModel<String>) selList.getModel());
    }

    /** Gets the list of available tags */
    public final ArrayList<String> getAvailableTags() {
        return toArrayList((FastListModel<String>) availList.getModel());
    }

    /** Converts a list model to a vanilla ArrayList */
    private static ArrayList<String> toArrayList(FastListModel<String> model) {
        ArrayList<String> rv = new ArrayList<String>();
        for (int i = 0; i < model.getSize(); i++) {
            rv.add(model.getItem(i));
        }
        return rv;
    }

    // Propagate property change messages to outside listeners
    @Override
    public void addPropertyChangeListener(String str, PropertyChangeListener prop) {
        changeSupport.addPropertyChangeListener(str, prop);
    }
    
    @Override
    public void removePropertyChangeListener(String str, PropertyChangeListener prop) {
        changeSupport.removePropertyChangeListener(str, prop);
    }

    /** Moves items from the available list to the selected list; shift moves all. */
    static void moveToSelected(SelectionPanel panel, ActionEvent event) {
        // getModifiers is masked for shift. The button press then becomes a shift-move when
        // explicit mode is on.
        panel.moveItems(panel.availList, panel.selList, true,
                (event.getModifiers() & ActionEvent.SHIFT_MASK) == ActionEvent.SHIFT_MASK);
    }

    /** Moves items from the selected list to the available list; shift moves all. */
    static void moveToAvailable(SelectionPanel panel, ActionEvent event) {
        panel.moveItems(panel.selList, panel.availList, false,
                (event.getModifiers() & ActionEvent.SHIFT_MASK) == ActionEvent.SHIFT_MASK);
    }

    /** Stores the selected tags as the required tags. */
    static void applyRequiredTags(SelectionPanel panel) {
        // Only the preferences are written. Both lists keep their contents.
        AppPrefs.getInstance().setIndexedTags(panel.getSelectedTags());
        JOptionPane.showMessageDialog(panel, "Required tags set.");
    }
}
