/*
 * Registers three handlers with the platform Desktop when the object is built, so each desktop
 * menu action calls a static BelvaBex method. Where the platform has a taskbar, it also sets the
 * taskbar icon to a 32x32 image loaded as a resource. The class keeps no state, and the handlers
 * stay registered after construction.
 */
package belvabex;

import java.awt.Desktop;
import java.awt.Taskbar;
import java.awt.desktop.AboutEvent;
import java.awt.desktop.AboutHandler;
import java.awt.desktop.PreferencesEvent;
import java.awt.desktop.PreferencesHandler;
import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitHandler;
import java.awt.desktop.QuitResponse;

import javax.swing.ImageIcon;

/**
 * Routes the desktop Preferences, About and Quit actions to BelvaBex and sets the dock icon.
 */
public class AppleServices9 {
    public AppleServices9() {
        Desktop desktop = Desktop.getDesktop();
        // Each setter replaces any handler already installed for that action.
        desktop.setPreferencesHandler(new PreferencesHandler() {
            @Override
            public void handlePreferences(PreferencesEvent evt) {
                BelvaBex.showPreferences();
            }   
        });
        desktop.setAboutHandler(new AboutHandler() {
            @Override
            public void handleAbout(AboutEvent evt) {
                BelvaBex.showAbout();
            }
        });
        desktop.setQuitHandler(new QuitHandler() {
            @Override
            public void handleQuitRequestWith(QuitEvent evt,
                    QuitResponse response) {
                // The system quit is cancelled so that the exit is left to BelvaBex.exitApp.
                response.cancelQuit();
                BelvaBex.exitApp();
            }
        });
        // Taskbar.getTaskbar throws when the platform has no taskbar, so this check comes before
        // it.
        if (Taskbar.isTaskbarSupported()) {
            Taskbar taskbar = Taskbar.getTaskbar();
            ImageIcon icon = PhotoUtils.loadResourceIcon(this, "32x32.png", "");
            taskbar.setIconImage(icon.getImage());
        }
    }
}
