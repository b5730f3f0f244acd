package belvabex;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Stops any running tree build off the event thread. When that finishes, it applies the panel's
 * filter groups and rebuilds the tree.
 */
final class FilterApplier extends ProgressTask {

    private OptionPaneListener owner;

    FilterApplier(OptionPaneListener owner, JFrame ... frames) {
        super(frames);
        this.owner = owner;
    }

    @Override
    protected final Object doInBackground() {
        return BelvaBex.stopWorker();
    }
  
    @Override
    protected final void onDone(Object obj) {
        // stopWorker yields a Boolean, and true means the build was stopped early. The tree is
        // updated either way.
        boolean stop = (Boolean) obj;
        if (stop) {
            JOptionPane.showMessageDialog(BelvaBex.mainFrame,
                 "Options changed. Tree build stopped.");
        }
        // The filters are set before the rebuild starts, so the new tree uses them.
        BelvaBex.setFilterGroups(owner.panel.getFilterGroups());
        // a tree from the catalog is rebuilt from the catalog
        if (BelvaBex.dbFileName != null) BelvaBex.startTreeRefresh(null);
        else BelvaBex.startBuildTree(null);
    } 
}
