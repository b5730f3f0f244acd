/*
 * Starts a background worker that calls the named script function with the path of the image the
 * panel shows.
 */
package belvabex;

final class InvokeScriptTask implements Runnable {

    final String functionName;
    final ImagePanel panel;

    InvokeScriptTask(ImagePanel panel, String functionName) {
        this.panel = panel;
        this.functionName = functionName;
    }

    @Override
    public final void run() {
        new InvokeScriptWorker(this,
                BelvaBex.mainFrame).start();
    }
}
