// Stand-in for macOS's com.apple.eawt application API (only what AppleServices calls).
// AppleServices is loaded by reflection on a Mac only; elsewhere this is never reached.
package com.apple.eawt;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class FullScreenUtilities {
    static final Map<Window, List<FullScreenListener>> LISTENERS = new WeakHashMap<>();

    private FullScreenUtilities() {
    }

    /**
     * Empty here; macOS enables the full-screen button.
     */
    public static void setWindowCanFullScreen(Window window, boolean canFullScreen) {
    }

    public static void addFullScreenListenerTo(Window window, FullScreenListener listener) {
        LISTENERS.computeIfAbsent(window, w -> new ArrayList<>()).add(listener);
    }
}
