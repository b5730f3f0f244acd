/*
 * One editable filter row: a tag combo box, a condition combo box, a value field and + and -
 * buttons, laid out left to right with GridBagLayout. The buttons get listener objects built with
 * this row, and the static addEntry and removeEntry edit the parent FilterPanel's row container.
 * getFilter and setFilter convert between the row and a Filter.
 */
package belvabex;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTextField;

public class FilterEntry extends JPanel {

    /**
     * Combo model over a private ArrayList, with the selection stored apart from the items, so
     * typed text not in the list can still be the selection.
     */
    private class FastComboBoxModel extends javax.swing.AbstractListModel<String> implements javax.swing.ComboBoxModel<String> {

        private ArrayList<String> items = new ArrayList<>();
        private Object selected;

        @Override
        public final int getSize() {
            return items.size();
        }

        @Override
        public final String getElementAt(int index) {
            return items.get(index);
        }

        @Override
        public final void setSelectedItem(Object anItem) {
            selected = anItem;
            // The -1,-1 interval is how JComboBox learns that only the selection changed, matching
            // DefaultComboBoxModel.
            fireContentsChanged(this, -1, -1);
        }

        @Override
        public final Object getSelectedItem() {
            return selected;
        }

        /**
         * Replaces the items with a copy of newitems; the selection is left as it was.
         */
        public final void setItems(List<String> newitems) {
            items.clear();
            items.addAll(newitems);
            fireContentsChanged(this, 0, items.size() - 1);
        }
    }

    public javax.swing.JComboBox tagCombo;
    private javax.swing.JComboBox condCombo;
    JTextField valueField;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton addButton;
    private javax.swing.JButton deleteButton;
    FilterPanel panel; // For parent access.

    /**
     * Creates new form FilterEntry
     */
    public FilterEntry(FilterPanel p) {
        tagCombo = new javax.swing.JComboBox();
        condCombo = new javax.swing.JComboBox();
        valueField = new javax.swing.JTextField();
        buttonPanel = new javax.swing.JPanel();
        addButton = new javax.swing.JButton();
        deleteButton = new javax.swing.JButton();

        setLayout(new java.awt.GridBagLayout());

        // Editable so the user can type a tag not in the list, or several separated by commas;
        // getFilter checks each one.
        tagCombo.setEditable(true);
        tagCombo.setPreferredSize(new java.awt.Dimension(200, 25));
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        // Adds 30 pixels of internal padding to the tag box's width.
        gridBagConstraints.ipadx = 30;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(3, 5, 0, 0);
        add(tagCombo, gridBagConstraints);

        java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 1;
        gridBagConstraints3.gridy = 0;
        gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints3.weightx = 1.0;
        gridBagConstraints3.insets = new java.awt.Insets(3, 5, 0, 0);
        add(condCombo, gridBagConstraints3);

        valueField.setColumns(25);
        java.awt.GridBagConstraints gridBagConstraints4 = new java.awt.GridBagConstraints();
        gridBagConstraints4.gridx = 2;
        gridBagConstraints4.gridy = 0;
        gridBagConstraints4.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints4.weightx = 1.0;
        gridBagConstraints4.insets = new java.awt.Insets(3, 5, 0, 0);
        add(valueField, gridBagConstraints4);

        // One row, two columns and a 3-pixel gap, so + and - get equal widths.
        buttonPanel.setLayout(new java.awt.GridLayout(1, 2, 3, 0));

        addButton.setText("+");
        addButton.addActionListener(new AddFilterEntryListener(this));
        buttonPanel.add(addButton);

        deleteButton.setText("-");
        deleteButton.addActionListener(new RemoveFilterEntryListener(this));
        buttonPanel.add(deleteButton);

        java.awt.GridBagConstraints gridBagConstraints5 = new java.awt.GridBagConstraints();
        gridBagConstraints5.gridx = 3;
        gridBagConstraints5.gridy = 0;
        gridBagConstraints5.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints5.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints5.insets = new java.awt.Insets(3, 5, 0, 20);
        add(buttonPanel, gridBagConstraints5);

        this.panel = p;

        FastComboBoxModel fcm = new FastComboBoxModel();
        tagCombo.setModel(fcm);
        // The tags are copied into the model once. Tags added to knownTags later do not appear in
        // this row.
        fcm.setItems(BelvaBex.knownTags);

        // Conditions appear in the enum's declaration order, and the first one added becomes the
        // default selection.
        for (FilterCondition tc : FilterCondition.values()) {
            condCombo.addItem(tc);
        }

        ((JTextField) tagCombo.getEditor().getEditorComponent()).addMouseListener(new ContextMenuMouseListener());
        valueField.addMouseListener(new ContextMenuMouseListener());
    }

    /**
     * Returns null unless the row is complete: a selected tag text, every comma-separated part of
     * it known or custom, and a value that is not blank. For example "A,B" with B unknown gives
     * null even when A and the value are fine. The value is stored untrimmed.
     */
    public final Filter getFilter() {

        final String t = (String) tagCombo.getSelectedItem();
        if (t == null) return null;
        for(String tg : PhotoUtils.splitOn(t, ',')) {
            if(!BelvaBex.isKnownTag(tg) && !BelvaBex.customTags.containsKey(tg)) {
                return null;
            }
        }
        
        if (valueField.getText().trim().length() > 0) {
            return new Filter(t, (FilterCondition) condCombo.getSelectedItem(), valueField.getText());
        }

        return null;
    }

    /**
     * f must not be null; its tag text becomes the combo selection even when it is not in the item
     * list.
     */
    public final void setFilter(Filter f) {
        tagCombo.setSelectedItem(f.tag);
        condCombo.setSelectedItem(f.fc);
        valueField.setText(f.value);
    }

    // Appends a new empty entry to the parent panel.
    static void addEntry(FilterEntry entry) {
        entry.panel.filterPanel.invalidate();
        entry.panel.filterPanel.add(new FilterEntry(entry.panel));
        entry.panel.filterPanel.validate();
        entry.panel.scrollPane.revalidate();
    }

    // Removes the entry, or just clears its value when it is the last one.
    static void removeEntry(FilterEntry entry) {
        // Keeps at least one row; when only this row is left, clearing its value makes getFilter
        // return null for it.
        if (entry.panel.filterPanel.getComponentCount() > 1) {
            entry.panel.filterPanel.invalidate();
            entry.panel.filterPanel.remove(entry);
            entry.panel.filterPanel.validate();
            entry.panel.scrollPane.revalidate();
            entry.panel.scrollPane.repaint();
            return;
        }
        entry.valueField.setText("");
    }
}
