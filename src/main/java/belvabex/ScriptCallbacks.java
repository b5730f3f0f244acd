package belvabex;

/**
 * Provides script functionality that will be available
 * to JavaScript via a Java class.
 *
 */
public final class ScriptCallbacks {
    private WebImageRenderer task;

    public ScriptCallbacks(WebImageRenderer scriptTask) {
        task = scriptTask;
    }

    public final void updateStatus(String status, 
            boolean useProgress) {
        JSInterface.setStatusText(status, useProgress);
    }

    /**
     * Stores the result before counting down, so a thread waiting on the latch sees it.
     */
    public final void done(Object result) {
        task.pendingResult = result;
        task.renderLatch.countDown();
    }
}
