// Stand-in for macOS's com.apple.eawt application API (only what AppleServices calls).
// AppleServices is loaded by reflection on a Mac only; elsewhere this is never reached.
package com.apple.eawt;

import java.awt.Window;
import java.util.EventObject;

public class AppEvent extends EventObject {
    AppEvent(Object source) {
        super(source);
    }

    public static class AboutEvent extends AppEvent {
        public AboutEvent() {
            super(Application.getApplication());
        }
    }

    public static class PreferencesEvent extends AppEvent {
        public PreferencesEvent() {
            super(Application.getApplication());
        }
    }

    public static class QuitEvent extends AppEvent {
        public QuitEvent() {
            super(Application.getApplication());
        }
    }

    public static class FullScreenEvent extends AppEvent {
        public FullScreenEvent(Window window) {
            super(window);
        }

        public Window getWindow() {
            return (Window) getSource();
        }
    }
}
