/*
 * Layout manager that gives every child the same cell, sized at construction, with 5-pixel gaps.
 * It places cells left to right and starts a new row when the next cell plus a gap would pass the
 * right inset. preferredHeightForWidth and preferredLayoutSize replay the same wrap rule to size
 * the container. Component names and removals are ignored.
 */
package belvabex;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

// Flow layout that places components in fixed-size cells.
public final class ThumbLayout implements LayoutManager {
    private int hGap;
    private int vGap;
    private int cellWidth = 0;
    private int cellHeight = 0;

    /**
     * Every child is given exactly this cell size, whatever its own preferred size is.
     */
    public ThumbLayout(int maxWidth, int maxHeight) {
        hGap = 5;
        vGap = 5;
        cellWidth = maxWidth;
        cellHeight = maxHeight;
    }

    public final void addLayoutComponent(String name, Component comp) {
    }

    public final void removeLayoutComponent(Component comp) {
    }

    /**
     * Uses the same wrap rule as layout; the height has no trailing gap. With no children it returns
     * only the bottom inset.
     */
    public final int preferredHeightForWidth(Container target, int width) {
        int n = target.getComponentCount();

        Insets insets = target.getInsets();
        int x = insets.left;
        int y = insets.top;
        int height = 0;

        for (int i = 0; i < n; i++) {
            height = y + cellHeight;
            x += hGap + cellWidth;
            if ((x + cellWidth + hGap) > (width - insets.right)) {
                x = insets.left;
                y += cellHeight + vGap;
            }
        }
        return height + insets.bottom;
    }

    public final Dimension preferredLayoutSize(Container target) {
        Dimension dim = new Dimension(0, 0);
        Insets insets = target.getInsets();
        int x = insets.left;
        int y = insets.top;
        int width = 0;
        int height = 0;

        // The wrap point comes from the container's current width. A container that is still 0
        // wide wraps after every cell, which gives a single column.
        Dimension targetSize = target.getSize();

        int nmembers = target.getComponents().length;

        for (int i = 0; i < nmembers; i++) {
            // Width tracks the rightmost cell edge seen so far. Height is the bottom of the last
            // cell, so no trailing gap is counted.
            if (x + cellWidth > width) {
                width = x + cellWidth;
            }
            height = y + cellHeight;
            x += hGap + cellWidth;
            if ((x + cellWidth + hGap) > (targetSize.width - insets.right)) {
                x = insets.left;
                y += cellHeight + vGap;
            }
        }

        dim.setSize(width + insets.right, height + insets.bottom);

        return dim;
    }

    public final Dimension minimumLayoutSize(Container target) {
        return preferredLayoutSize(target);
    }

    public final void layoutContainer(Container target) {
        Insets insets = target.getInsets();
        int x = insets.left;
        int y = insets.top;
        Dimension targetSize = target.getSize();
        Component components[] = target.getComponents();

        int nmembers = components.length;

        for (int i = 0; i < nmembers; ++i) {
            Component comp = components[i];
            comp.setBounds(x, y, cellWidth, cellHeight);

            x += hGap + cellWidth;

            // Example with zero insets, 100-pixel cells, 5-pixel gaps and a width of 330: cells go
            // at x 0, 105 and 210. After the third cell x is 315, and 315+105=420 exceeds 330, so
            // the row breaks at three cells. The test reserves a trailing gap after the next cell.
            if ((x + cellWidth + hGap) > (targetSize.width - insets.right)) {
                x = insets.left;
                y += cellHeight + vGap;
            }
        }
    }
}
