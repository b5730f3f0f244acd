// Stand-in for macOS's com.apple.eawt application API (only what AppleServices calls).
// AppleServices is loaded by reflection on a Mac only; elsewhere this is never reached.
package com.apple.eawt;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Window;
import java.util.List;

public class Application {
    private static final Application INSTANCE = new Application();
    /**
     * Handlers and dock image are only stored; nothing invokes or shows them, unlike macOS.
     */
    private QuitHandler quitHandler;
    private AboutHandler aboutHandler;
    private PreferencesHandler preferencesHandler;
    private Image dockIconImage;

    public static Application getApplication() {
        return INSTANCE;
    }

    public void setQuitHandler(QuitHandler handler) {
        quitHandler = handler;
    }

    public void setAboutHandler(AboutHandler handler) {
        aboutHandler = handler;
    }

    public void setPreferencesHandler(PreferencesHandler handler) {
        preferencesHandler = handler;
    }

    public void setDockIconImage(Image image) {
        dockIconImage = image;
    }

    /** Puts the window into full screen on its device, or takes it out, telling its listeners. */
    public void requestToggleFullScreen(Window window) {
        GraphicsDevice device = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
        boolean entering = device.getFullScreenWindow() != window;
        List<FullScreenListener> listeners = FullScreenUtilities.LISTENERS.getOrDefault(window, List.of());
        AppEvent.FullScreenEvent event = new AppEvent.FullScreenEvent(window);
        for (FullScreenListener l : listeners) {
            if (entering) {
                l.windowEnteringFullScreen(event);
            } else {
                l.windowExitingFullScreen(event);
            }
        }
        device.setFullScreenWindow(entering ? window : null);
        for (FullScreenListener l : listeners) {
            if (entering) {
                l.windowEnteredFullScreen(event);
            } else {
                l.windowExitedFullScreen(event);
            }
        }
    }
}
