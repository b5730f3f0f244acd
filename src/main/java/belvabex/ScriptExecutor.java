/*
 * Runs one script on the JavaFX thread and stores its result in the first slot of the shared
 * array. The caller waits on the latch and then reads that slot.
 */
package belvabex;

import java.util.concurrent.CountDownLatch;

final class ScriptExecutor implements Runnable {
    private Object[] results;
    private String script;
    private CountDownLatch latch;
    private WebImageRenderer owner;


    ScriptExecutor(WebImageRenderer w,Object[] results, String script, CountDownLatch latch) {
        owner = w;
        this.results = results;
        this.script = script;
        this.latch = latch;
    }

    @Override
    public final void run() {
        try {
            results[0] = owner.webEngine.executeScript(script);
        } finally {
            // Counted down even when the script throws, so the caller's wait ends and it reads a
            // null result.
            latch.countDown();
        }
    }
}
