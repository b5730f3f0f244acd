package belvabex;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.MouseListener;
import java.net.URI;
import java.text.NumberFormat;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;
import javax.swing.tree.DefaultMutableTreeNode;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.labels.StandardCategoryToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PieLabelLinkStyle;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.PieDataset;
import org.jfree.util.Rotation;

/**
 * The main GUI that shows selected content
 */
public class MainPane extends JPanel {

    private JPanel chartPanel; // holds the bar or pie chart
    private JPanel browserPanel; // holds the geocoding map
    String currentPanelName; // name of currently visible card

    private DefaultMutableTreeNode lastSelNode;
    private ImageRecord lastViewedData;
    private Browser browser;

    private JPanel cardPanel;
    private JSplitPane imagePane;
    private JSplitPane treeSplitPane;
    private int dividerLoc;
    
    private static MainPane instance;

    /**
     * Constructor
     */
    private MainPane() {
        
        setLayout(new BorderLayout());
        setOpaque(false);

        final JScrollPane leftPane = new JScrollPane(ImageTree.getInstance()) {
        };
        
        // panel that holds the image panel, thumbnail panel, chart panel, and map panel
        cardPanel = new JPanel(new CardLayout() {

            // custom calculation so thumbnail panel gets sized correctly
            @Override
            public final Dimension preferredLayoutSize(final Container parent) {
                // CardLayout normally sizes to the largest card; this sizes to the visible card
                // only.
                Component current = findCurrentComponent(parent);
                Dimension dim;
                if (current == null) {
                    dim = new Dimension(0, 0);
                } else {
                    // The thumbnail card gets horizontal insets only, and its height is at least
                    // the parent's current height.
                    if (current instanceof ThumbnailPanel) {
                        dim = current.getPreferredSize();
                        Insets insets = parent.getInsets();
                        dim.width += insets.left + insets.right;
                        if (dim.height < parent.getHeight()) {
                            dim.height = parent.getHeight();
                        }
                    } else {
                        dim = current.getPreferredSize();
                        final Insets insets = parent.getInsets();
                        dim.width += insets.left + insets.right;
                        dim.height += insets.top + insets.bottom;
                    }
                }
                return dim;
            }

            // returns the visible card, or null if none is visible
            private Component findCurrentComponent(final Container parent) {
                // Returns the first visible child; CardLayout keeps at most one card visible.
                for (Component comp : parent.getComponents()) {
                    if (comp.isVisible()) {
                        return comp;
                    }
                }
                return null;
            }
        });
        // These card names must match the names passed to show() elsewhere in this class.
        cardPanel.add("Image", ImagePanel.getInstance());
        cardPanel.add("Thumb", ThumbnailPanel.getInstance());
        chartPanel = new JPanel(new BorderLayout());
        cardPanel.add("Chart", chartPanel);
        browserPanel = new JPanel(new BorderLayout());
        cardPanel.add("Browser", browserPanel);

        // The border colour is a darker shade of the look and feel's panel background.
        chartPanel.setBorder(BorderFactory.createLineBorder(UIManager.getColor("Panel.background").darker()));

        imagePane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, cardPanel, ExifPane.getInstance());
        imagePane.setOneTouchExpandable(true);
        // A weight of 1.0 gives all extra width to the card panel, so the Exif pane keeps its
        // width.
        imagePane.setResizeWeight(1.0d);

        treeSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, leftPane, imagePane);
        // The tree gets 5% of any extra width; growing the window by 200 pixels widens it by 10.
        treeSplitPane.setResizeWeight(0.05d);
        treeSplitPane.setOneTouchExpandable(true);

        add(treeSplitPane, BorderLayout.CENTER);

        // remove mouse listeners that Substance adds
        removeSubstanceMouseListeners(imagePane);
        removeSubstanceMouseListeners(treeSplitPane);

        add(StatusBar.getInstance(), BorderLayout.SOUTH);
        StatusBar.getInstance().showStatus("Welcome to BelvaBex", 5000, false);
        
    }
    
    /**
     * Returns name of currently visible panel
     * 
     * @return name of visible panel
     */
    public final String getCurrentPanelName() {
        return currentPanelName;
    }

    /**
     * Removes Substance mouse listeners from the divider of a JSplitPane.
     * @param sp split pane
     */
    private static void removeSubstanceMouseListeners(final JSplitPane sp) {
        // The cast requires the split pane's UI to be a BasicSplitPaneUI or a subclass of it.
        final BasicSplitPaneUI splitPaneUI = (BasicSplitPaneUI) sp.getUI();
        BasicSplitPaneDivider div = splitPaneUI.getDivider();
        for (MouseListener l : div.getMouseListeners()) {
            String name = l.getClass().getName();
            // The match is case-sensitive on the listener's class name, so only lowercase
            // "substance" matches.
            if (name.indexOf("substance") != -1) {
                div.removeMouseListener(l);
            }
        }
    }
    
    /**
     * Toggles between thumbnail and image view
     *
     * @param isThumbnailMode whether to show thumbnails
     * @param selNode last selected node
     * @param lastViewedData last viewed image
     * @return if switching to thumbnail mode, will return any cached data from the current
     * selection.  If switching off thumbnail mode, will return null.
     */
    public final ImageRecord setThumbnailMode(final boolean isThumbnailMode,
            final DefaultMutableTreeNode selNode,
            final ImageRecord lastViewedData) {
        ImageRecord cachedData = null;
        // Thumbnails are cleared on both paths, before either card is shown.
        ThumbnailPanel.getInstance().clearThumbs(false);
        if (isThumbnailMode) {

            // Cached data is returned only for the same node object as the previous switch into
            // thumbnail mode.
            if (selNode == lastSelNode) {
                cachedData = this.lastViewedData;
            }

            // show thumbnail panel
            ((CardLayout) cardPanel.getLayout()).show(cardPanel, "Thumb");
            currentPanelName = "Thumb";
                
            // clear image panel
            ExifPane.getInstance().setLoadedRecord(null);
            ExifPane.getInstance().showTags(Collections.emptyList(), null);
            ImagePanel.getInstance().setImage(null, false, false, null);

            // clear chart
            getInstance().clearChart();
            getInstance();

            // lastSelNode changes only here, so switching back to image mode keeps it.
            if (selNode != lastSelNode) {
                lastSelNode = selNode;
            }

        } else {
            // show single image
            
            this.lastViewedData = lastViewedData;

            ((CardLayout) cardPanel.getLayout()).show(cardPanel, "Image");
            currentPanelName = "Image";

            // Focus goes back to the tree after returning to single-image view.
            ImageTree.getInstance().requestFocus();
        }
        return cachedData;
    }

    /**
     * Clears the chart and refreshes
     */
    public final void clearChart() {
        chartPanel.removeAll();
        chartPanel.revalidate();
        chartPanel.repaint();
    }
    
    /**
     * Does nothing.
     */
    public static void noOp() {
        // do nothing;
    }

    /**
     * Display the browser
     * 
     * @param url url to display
     * @param lastViewedData previous image
     * @param latitude latitude used if the built-in browser can't be created
     * @param longitude longitude used if the built-in browser can't be created
     */
    public final void showBrowser(final String url, final ImageRecord lastViewedData, final double latitude, final double longitude) {
        // A null value keeps the previously stored data.
        if (lastViewedData != null) {
            this.lastViewedData = lastViewedData;
        }
        // The embedded browser is created once and reused; later calls only load the new URL.
        if (browser == null) {
            // Removes any fallback label left by an earlier failed attempt.
            browserPanel.removeAll();
            try {
                browser = new Browser(url);
                browserPanel.add(browser, BorderLayout.CENTER);
            } catch (Exception e) {
                browserPanel.add(new JLabel("Maps not supported in this version of BelvaBex", JLabel.CENTER), BorderLayout.CENTER);
                // If an external browser opens, return without showing the "Browser" card, so the
                // current view stays. Because browser stays null, the next call tries to create it
                // again.
                if (openInWebBrowser(latitude, longitude)) {
                    return;
                }
            } catch (Error e) {
                browserPanel.add(new JLabel("Maps not supported in this version of BelvaBex", JLabel.CENTER), BorderLayout.CENTER);
                if (openInWebBrowser(latitude, longitude)) {
                    return;
                }
            }
            browserPanel.revalidate();
        } else {
            browser.loadUrl(url);
        }
        ((CardLayout) cardPanel.getLayout()).show(cardPanel, "Browser");
        currentPanelName = "Browser";
    }

    /**
     * Opens the default web browser if can't use built-in maps for some reason
     *
     * @param latitude latitude
     * @param longitude longitude
     * @return whether succeeded or failed to load
     */
    private static boolean openInWebBrowser(final double latitude, final double longitude) {
        // show map in web browser
        final String mapURL = "http://www.google.com/maps/place/" + latitude + "," + longitude + "/data=!3m1!1e3";
        try {
            // Without desktop support or the BROWSE action this returns false, and the caller
            // shows the label card.
            Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
            if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
                desktop.browse(new URI(mapURL));
                return true;
            }
        } catch (Exception e2) {
        }
        // Any exception while opening the URL is swallowed and reported as false.
        return false;
    }

    /**
     * Display a bar chart
     *
     * @param dataset the data used to create the chart
     * @param chartTitle the title of the chart
     */
    public final void showBarChart(final DefaultCategoryDataset dataset, final String chartTitle) {
        chartPanel.removeAll();
        
        // create the bar chart
        final JFreeChart chart = ChartFactory.createBarChart3D(null, null, null, dataset, PlotOrientation.VERTICAL, false, true, false);

        // The title is set separately so its colour follows the look and feel's foreground.
        TextTitle title = new TextTitle(chartTitle);
        Color foregroundColor = UIManager.getColor("Panel.foreground");
        title.setPaint(foregroundColor);
        
        // other rendering options
        chart.setTitle(title);
        CategoryPlot plot = (CategoryPlot) chart.getPlot();
        plot.getRangeAxis().setTickLabelPaint(foregroundColor);
        CategoryAxis domainAxis = plot.getDomainAxis();
        // Category labels are rotated upward by PI / 6, which is 30 degrees.
        domainAxis.setCategoryLabelPositions(CategoryLabelPositions.createUpRotationLabelPositions(Math.PI / 6.0D));

        domainAxis.setLabelPaint(foregroundColor);
        domainAxis.setLabelPaint(foregroundColor);
        domainAxis.setTickLabelPaint(foregroundColor);
        
        // Chart and plot backgrounds match this panel so the chart blends in.
        chart.setBackgroundPaint(getBackground());
        plot.setBackgroundPaint(getBackground());

        // set the tool tips to show the count
        plot.getRenderer().setBaseToolTipGenerator(new StandardCategoryToolTipGenerator("{1}: {2}", NumberFormat.getInstance()));
        
        // add to frame
        chartPanel.add(new ChartPanel(chart), BorderLayout.CENTER);
        // Needed because the panel's children were replaced.
        chartPanel.revalidate();
        ((CardLayout) cardPanel.getLayout()).show(cardPanel, "Chart");
        currentPanelName = "Chart";
    }

    /**
     * Display a pie chart
     *
     * @param dataset the data used to create the chart
     * @param chartTitle the title of the chart
     */
    public final void showPieChart(final PieDataset dataset, final String chartTitle) {
        chartPanel.removeAll();
        final JFreeChart chart = ChartFactory.createPieChart3D(null, dataset, false, true, false);

        TextTitle title = new TextTitle(chartTitle);
        Color foregroundColor = UIManager.getColor("Panel.foreground");
        title.setPaint(foregroundColor);
        chart.setTitle(title);

        final PiePlot3D plot = (PiePlot3D) chart.getPlot();
        // Slices start at 290 degrees and run clockwise.
        plot.setStartAngle(290.0d);
        plot.setCircular(true);
        plot.setDirection(Rotation.CLOCKWISE);
        plot.setLabelLinkPaint(Color.BLACK);
        // A null stroke removes the plot and label outlines.
        plot.setOutlineStroke(null);
        plot.setLabelLinkStyle(PieLabelLinkStyle.QUAD_CURVE);
        plot.setLabelBackgroundPaint(getBackground());
        plot.setLabelOutlineStroke(null);
        plot.setLabelShadowPaint(getBackground());
        plot.setLabelPaint(foregroundColor);
        plot.setSectionOutlinePaint(Color.DARK_GRAY);

        chart.setBackgroundPaint(getBackground());
        plot.setBackgroundPaint(getBackground());

        chartPanel.add(new ChartPanel(chart), BorderLayout.CENTER);
        chartPanel.revalidate();
        ((CardLayout) cardPanel.getLayout()).show(cardPanel, "Chart");
        currentPanelName = "Chart";

    }
    
    /**
     * Returns the singleton instance of this class
     * 
     * @return <code>MainPane</code> singleton instance
     */
    public static synchronized MainPane getInstance() {
        // Lazily created. Synchronized so that concurrent first calls build only one instance.
        if (instance == null) {
            instance = new MainPane();
        }
        return instance;
    }
    
}
