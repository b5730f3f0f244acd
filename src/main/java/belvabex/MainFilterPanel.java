/*
 * Shows filter groups as tabs, one FilterPanel per group, always followed by a trailing "+" tab
 * that holds an empty placeholder panel. setFilterGroups rebuilds the tabs from a list of groups,
 * getFilterGroups reads them back while skipping the last tab, and resetFilters restores a single
 * empty group. Every path that builds tabs adds "+" last, and getFilterGroups depends on that
 * order. The close callback gets a reference to this panel.
 */
package belvabex;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.pushingpixels.substance.api.SubstanceConstants;

/**
 * Tabbed panel holding one filter panel per filter group
 */
public class MainFilterPanel extends JPanel {
    
    JTabbedPane tabPane;
    
    /**
     * Constructor
     */
    public MainFilterPanel() {
        setLayout(new BorderLayout());
        tabPane = new JTabbedPane();
        tabPane.putClientProperty("substancelaf.tabbedPaneContentBorderKind", SubstanceConstants.TabContentPaneBorderKind.SINGLE_FULL);
        FilterPanel fp = new FilterPanel(false);
        tabPane.add("Filter 1", fp);
        add(tabPane, BorderLayout.CENTER);
        JPanel placeHolderPanel = new JPanel();
        tabPane.add("+", placeHolderPanel);
        tabPane.putClientProperty("substancelaf.tabbedpanecloseCallback", new FilterTabCloseCallback(this));
    }        
    
    /**
     * Add filters to the filter panel
     *
     * @param filterGroups list of filter groups
     */
    public final void setFilterGroups(final ArrayList<ArrayList<Filter>> filterGroups) {
        // Null or empty input leaves the current tabs as they are, including their close buttons.
        if (filterGroups != null && filterGroups.size() > 0) {
            tabPane.removeAll();
            int i = 0;
            final int max = filterGroups.size();
            for (ArrayList<Filter> list : filterGroups) {
                // The first group gets false and each later group gets true; a group's matchAll
                // and andWithPrevFilter are read from its first filter, so each inner list needs
                // at least one element.
                FilterPanel fp = new FilterPanel(i > 0);
                fp.setFilters(list.get(0).matchAll, list.get(0).andWithPrevFilter, list);
                // Close buttons are set only when there are two or more groups, so a lone group
                // shows no close button.
                if (max > 1) {
                    fp.putClientProperty("substancelaf.tabbedpanehasclosebuttons", Boolean.TRUE);
                }
                tabPane.add("Filter " + (i+1), fp);
                ++i;
            }
                        
            JPanel placeHolderPanel = new JPanel();
            tabPane.add("+", placeHolderPanel);
        }
    }

    /**
     * Returns the filter groups
     *
     * @return list of filter groups, or null if there are none
     */
    public final ArrayList<ArrayList<Filter>> getFilterGroups() {
        ArrayList<ArrayList<Filter>> filterGroups = new ArrayList<ArrayList<Filter>>();
        // For example, three filter tabs plus "+" give a count of 4, so indices 0 to 2 are read;
        // the cast expects every tab before the last one to be a FilterPanel.
        int tabCount = tabPane.getTabCount() - 1; // -1 because of the plus sign tab
        for (int i = 0; i < tabCount; ++i) {
            FilterPanel fp = (FilterPanel) tabPane.getComponentAt(i);

            ArrayList<Filter> filters = fp.getFilters();
            if (filters != null) {
                filterGroups.add(filters);
            }
        }
        // Callers get null rather than an empty list when no tab returned filters.
        return filterGroups.size() > 0 ? filterGroups : null;
    }

    /**
     * Resets the filters
     */
    public final void resetFilters() {
        tabPane.removeAll();
        FilterPanel fp = new FilterPanel(false);
        tabPane.add("Filter 1", fp);
        JPanel placeHolderPanel = new JPanel();
        tabPane.add("+", placeHolderPanel);
    }
    
}
