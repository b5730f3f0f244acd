package belvabex;

/**
 * Provides script functionality that will be available
 * to JavaScript via a Java class.
 *
 */
public final class ScriptCallbacks {
    private WebImageRenderer renderer;

    public ScriptCallbacks(WebImageRenderer renderer) {
        this.renderer = renderer;
    }

    public final void updateStatus(String status, 
            boolean useProgress) {
        JSInterface.setStatusText(status, useProgress);
    }

    /**
     * Stores the result before counting down, so a thread waiting on the latch sees it.
     */
    public final void done(Object result) {
        renderer.pendingResult = result;
        renderer.renderLatch.countDown();
    }
}
