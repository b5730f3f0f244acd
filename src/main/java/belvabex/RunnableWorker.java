/*
 * Runs one task in the background and an optional second one when the worker finishes, through
 * ProgressTask. With a GraalHost script host both run while holding ScriptBridge.lock, so they
 * never overlap with other code that holds that lock, such as thumbnail painting.
 */
package belvabex;

import javax.swing.JFrame;

final class RunnableWorker extends ProgressTask {

    private Runnable backgroundTask, doneTask;

    RunnableWorker(JFrame[] frames, Runnable backgroundTask, Runnable doneTask) {
        super(frames);
        this.backgroundTask = backgroundTask;
        this.doneTask = doneTask;
    }

    @Override
    protected final Object doInBackground() {
        if (BelvaBex.scriptHost instanceof GraalHost) {
            synchronized (ScriptBridge.lock) {
                backgroundTask.run();
            }
        } else {
            backgroundTask.run();
        }
        return null;
    }

    @Override
    protected final void onDone(Object obj) {
        if (doneTask != null) {
            if (BelvaBex.scriptHost instanceof GraalHost) {
                synchronized (ScriptBridge.lock) {
                    doneTask.run();
                }
            } else {
                doneTask.run();
            }
        }
    }
}
