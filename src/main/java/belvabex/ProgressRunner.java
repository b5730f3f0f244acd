package belvabex;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Stops a running tree build, then builds the tree with ExifTool.
 */
class ProgressRunner extends ProgressTask {
    private Runnable next;
    private boolean stop;

    /**
     * @param next run when the new build ends
     * @param stop whether to tell the user that a running build was stopped
     */
    ProgressRunner(JFrame[] frames, Runnable next, boolean stop) {
        super(frames);
        this.next = next;
        this.stop = stop;
    }

    @Override
    protected final Object doInBackground() {
        // onDone unboxes this result as a Boolean.
        return BelvaBex.stopWorker();
    }

    @Override
    protected final void onDone(Object stopped) {
        if (stop && (Boolean) stopped)
            JOptionPane.showMessageDialog(BelvaBex.mainFrame, "Tree build stopped.");
        // The new build starts whether or not a build was stopped. It starts only after the modal
        // message is closed.
        build(next);
    }

    /**
     * Package-private and not final, so a subclass can replace what gets built.
     */
    void build(Runnable next) {
        BelvaBex.startBuildTree(next);
    }
}
