/*
 * Handles clicks on a filter tab pane whose last tab is titled "+". Clicking that tab inserts a
 * new filter panel before it. Closing a filter renumbers the tabs after it and changes which
 * panels show close buttons and the and-checkbox. The returned TabCloseKind tells the pane whether
 * to close the clicked tab.
 */
package belvabex;

import java.awt.event.MouseEvent;

import javax.swing.JTabbedPane;

import org.pushingpixels.substance.api.SubstanceConstants.TabCloseKind;
import org.pushingpixels.substance.api.tabbed.TabCloseCallback;

/**
 * handles create and delete filters
 */
final class FilterTabCloseCallback implements TabCloseCallback {
    /** the parent filter panel */
    private MainFilterPanel panel;
    /**
     * constructor
     * @param mainFilterPanel main filter panel
     */
    FilterTabCloseCallback(MainFilterPanel mainFilterPanel) {
        panel = mainFilterPanel;
    }
    /** (non-Javadoc)
     * @see org.pushingpixels.substance.api.tabbed.TabCloseCallback#onAreaClick(javax.swing.JTabbedPane, int, java.awt.event.MouseEvent)
     */
    @Override
    public final TabCloseKind onAreaClick(JTabbedPane tabbedPane, int tabIndex, MouseEvent e) {
        // The "+" check reads the selected tab's title, not the title at tabIndex.
        String title = tabbedPane.getTitleAt(tabbedPane.getSelectedIndex());
        if (title.equals("+")) {     
            FilterPanel fp = new FilterPanel(true);
            fp.putClientProperty("substancelaf.tabbedpanehasclosebuttons", Boolean.TRUE);
            // Inserting at tabIndex puts the panel just before "+". With two filters and "+" at
            // index 2, the new tab is titled "Filter 3".
            tabbedPane.insertTab("Filter " + (tabIndex + 1), null, fp, null, tabIndex);
            tabbedPane.setSelectedIndex(tabIndex);        
            FilterPanel first = (FilterPanel) panel.tabPane.getComponentAt(0);
            first.putClientProperty("substancelaf.tabbedpanehasclosebuttons", Boolean.TRUE);
        }
        return TabCloseKind.NONE;
    }

    /** (non-Javadoc)
     * @see org.pushingpixels.substance.api.tabbed.TabCloseCallback#onCloseButtonClick(javax.swing.JTabbedPane, int, java.awt.event.MouseEvent)
     */
    @Override
    public final TabCloseKind onCloseButtonClick(JTabbedPane tabbedPane, int tabIndex, MouseEvent e) {
        // Titles are set before the tab is removed, so each later tab gets its 1-based number
        // after removal. For example, closing index 0 of "Filter 1", "Filter 2", "+" renames index
        // 1 to "Filter 1". The last tab, "+", is skipped.
        for (int i = tabIndex; i < tabbedPane.getTabCount()-1; i++) {
            tabbedPane.setTitleAt(i, "Filter " + i);
        }
        // Three tabs means two filters plus "+", so one filter remains after the close. That
        // filter loses its close button, and its and-checkbox is hidden.
        if (tabbedPane.getTabCount() == 3) {
            FilterPanel fp = (FilterPanel) panel.tabPane.getComponentAt(tabIndex==1 ? 0 : 1);
            fp.putClientProperty("substancelaf.tabbedpanehasclosebuttons", Boolean.FALSE);
            fp.hideAndCheckBox();
        }
        // Closing the first filter makes the panel at index 1 the new first one, which also gets
        // its and-checkbox hidden.
        if (tabIndex==0) {
            FilterPanel fp = (FilterPanel) panel.tabPane.getComponentAt(1);
            fp.hideAndCheckBox();
        }
        return TabCloseKind.THIS;
    }

    /** (non-Javadoc)
     * @see org.pushingpixels.substance.api.tabbed.TabCloseCallback#getAreaTooltip(javax.swing.JTabbedPane, int)
     */
    @Override
    public final String getAreaTooltip(JTabbedPane tabbedPane, int tabIndex) {
        return "Tab";
    }

    /** (non-Javadoc)
     * @see org.pushingpixels.substance.api.tabbed.TabCloseCallback#getCloseButtonTooltip(javax.swing.JTabbedPane, int)
     */
    @Override
    public final String getCloseButtonTooltip(JTabbedPane tabbedPane, int tabIndex) {
        return "Close Filter";
    }
}
