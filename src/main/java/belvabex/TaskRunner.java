package belvabex;

import javax.swing.JFrame;

/**
 * Stops a running tree build, then builds the tree from the catalog.
 */
final class TaskRunner extends ProgressRunner {
    TaskRunner(JFrame[] frames, Runnable next, boolean stop) {
        super(frames, next, stop);
    }

    @Override
    void build(Runnable next) {
        // The next callback is handed to the tree refresh, not run here.
        BelvaBex.startTreeRefresh(next);
    }
}
