// Stand-in for macOS's com.apple.eawt application API (only what AppleServices calls).
// AppleServices is loaded by reflection on a Mac only; elsewhere this is never reached.
package com.apple.eawt;

public interface FullScreenListener {
    void windowEnteringFullScreen(AppEvent.FullScreenEvent ev);

    void windowEnteredFullScreen(AppEvent.FullScreenEvent ev);

    void windowExitingFullScreen(AppEvent.FullScreenEvent ev);

    void windowExitedFullScreen(AppEvent.FullScreenEvent ev);
}
