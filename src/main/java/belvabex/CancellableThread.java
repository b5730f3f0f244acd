/*
 * Thread with a cancel flag; synchronized accessors make a cancel from another thread visible.
 */
package belvabex;

public class CancellableThread extends Thread {
    private boolean cancelled;

    public final synchronized void cancel() {
        cancelled = true;
    }

    public final synchronized boolean isCancelled() {
        return cancelled;
    }
}
