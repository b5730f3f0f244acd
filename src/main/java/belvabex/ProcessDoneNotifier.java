/*
 * Calls the script function done after an uncancelled exiftool run.
 */
package belvabex;

final class ProcessDoneNotifier implements Runnable {
    @Override
    public final void run() {
        BelvaBex.scriptHost.callFunction("done");
    }
}
