/*
 * Filter editor: radio buttons choose match-all or match-any, an optional check box says whether
 * the previous filter must hold, and a scroll pane shows a column of FilterEntry rows arranged by
 * FilterLayout. getFilters reads the valid rows and stamps each with the panel-wide choices;
 * setFilters rebuilds the rows from saved filters.
 */
package belvabex;

import java.util.ArrayList;

public class FilterPanel extends javax.swing.JPanel {
    
    public javax.swing.JScrollPane scrollPane;
    private javax.swing.JCheckBox andCB;
    private javax.swing.ButtonGroup matchGroup;
    private javax.swing.JRadioButton matchAllRadio;
    private javax.swing.JRadioButton matchAnyRadio;
    public javax.swing.JPanel filterPanel;

    public FilterPanel(boolean enableAnd) {
        matchGroup = new javax.swing.ButtonGroup();
        matchAllRadio = new javax.swing.JRadioButton();
        matchAnyRadio = new javax.swing.JRadioButton();
        scrollPane = new javax.swing.JScrollPane();
        andCB = new javax.swing.JCheckBox();
        
        setLayout(new java.awt.GridBagLayout());
        
        matchGroup.add(matchAllRadio);
        matchAllRadio.setText("Match all of the following");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        add(matchAllRadio, gridBagConstraints);
        
        matchGroup.add(matchAnyRadio);
        // Match any is the default; the ButtonGroup keeps exactly one radio selected.
        matchAnyRadio.setSelected(true);
        matchAnyRadio.setText("Match any of the following");
        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        add(matchAnyRadio, gridBagConstraints1);
        
        scrollPane.setBorder(null);
        scrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 1;
        gridBagConstraints2.gridwidth = 3;
        gridBagConstraints2.fill = java.awt.GridBagConstraints.BOTH;
        // Adds 200 pixels to the scroll area's minimum height, so several rows stay visible.
        gridBagConstraints2.ipady = 200;
        gridBagConstraints2.weightx = 1.0;
        gridBagConstraints2.weighty = 1.0;
        add(scrollPane, gridBagConstraints2);
        
        // Checked by default even when hidden, so getFilters still reports andWithPrevFilter as
        // true when enableAnd is false.
        andCB.setSelected(true);
        andCB.setText("Previous Filter Must Be True");
        java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 2;
        gridBagConstraints3.gridy = 0;
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.EAST;
        add(andCB, gridBagConstraints3);
        
        filterPanel = new javax.swing.JPanel(new FilterLayout());
        // Starts with one empty row, matching removeEntry's rule of never leaving the container
        // empty.
        filterPanel.add(new FilterEntry(this));
        andCB.setVisible(enableAnd);
        scrollPane.setViewportView(filterPanel);
    }

    /**
     * Rows whose getFilter is null are skipped; when none are valid the result is null, not an
     * empty list, so callers must check for null.
     */
    public final ArrayList<Filter> getFilters() {
        ArrayList<Filter> filters = new ArrayList<>();
        
        for(int i = 0; i < filterPanel.getComponentCount(); i++) {
            Filter f = ((FilterEntry)filterPanel.getComponent(i)).getFilter();
            if(f != null) {
                // Every filter gets the same two flags, because the radios and the check box
                // belong to the panel, not to a row.
                f.matchAll = matchAllRadio.isSelected();
                f.andWithPrevFilter = andCB.isSelected();
                filters.add(f);
            }
        }
        
        if(filters.size() > 0) return filters;
        
        return null;
    }

    public final void hideAndCheckBox() {
        andCB.setVisible(false);
    }
    
    /**
     * Replaces all rows; newfilters must not be null, and an empty list leaves no rows at all.
     * Each row is filled from its Filter before it is added.
     */
    public final void setFilters(boolean matchAll, boolean and, ArrayList<Filter> newfilters) {
        
        matchAllRadio.setSelected(matchAll);
        andCB.setSelected(and);
        
        filterPanel.removeAll();
        for(Filter f : newfilters) {
            FilterEntry fe = new FilterEntry(this);
            fe.setFilter(f);
            filterPanel.add(fe);
        }
    }
}
