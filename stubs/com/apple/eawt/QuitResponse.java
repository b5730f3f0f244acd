// Stand-in for macOS's com.apple.eawt application API (only what AppleServices calls).
// AppleServices is loaded by reflection on a Mac only; elsewhere this is never reached.
package com.apple.eawt;

public class QuitResponse {
    private boolean cancelled;

    public void cancelQuit() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
