package belvabex;

import java.util.concurrent.ExecutionException;

/**
 * A sub-task that a ProgressTask runs on its own thread (see ProgressTask.runSubtask).
 */
abstract class ImageTask {
    /**
     * Runs on the ProgressTask's own thread, not the event thread.
     */
    public abstract void loadImages() throws InterruptedException, ExecutionException;

    /** Called on the event thread when loadImages throws. */
    protected void failed(Throwable failed) {
        // By default the failure is only printed.
        failed.printStackTrace();
    }
}
