package belvabex;

import com.apple.eawt.AboutHandler;
import com.apple.eawt.AppEvent;
import com.apple.eawt.AppEvent.FullScreenEvent;
import com.apple.eawt.Application;
import com.apple.eawt.FullScreenListener;
import com.apple.eawt.FullScreenUtilities;
import com.apple.eawt.PreferencesHandler;
import com.apple.eawt.QuitHandler;
import com.apple.eawt.QuitResponse;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;

/**
 * Implements native Apple services when running on a Mac
 */
public class AppleServices implements AboutHandler, FullScreenListener, PreferencesHandler, QuitHandler {
	/**
	 * Creates a new instance and registers the handlers with the application.
	 */
	public AppleServices() {
		// Needs BelvaBex.mainFrame to exist already, since the full-screen setup below registers
		// on it.
		Application.getApplication().setQuitHandler(this);
		Application.getApplication().setAboutHandler(this);
		Application.getApplication().setPreferencesHandler(this);
		Application.getApplication().setDockIconImage(PhotoUtils.loadResourceIcon(this, "64x64.png", "").getImage());
		FullScreenUtilities.setWindowCanFullScreen(BelvaBex.mainFrame, true);
		FullScreenUtilities.addFullScreenListenerTo(BelvaBex.mainFrame, this);

	}

	/**
	 * Cancels the system quit and lets the application exit itself.
	 * 
	 * @param evt the application event
	 * @param response a response associated with the evt object; can be used to
	 *            cancel an application quit
	 */
	@Override
	public void handleQuitRequestWith(AppEvent.QuitEvent evt, QuitResponse response) {
		// The system quit is cancelled so it cannot end the process; exitApp carries out
		// the application's own shutdown.
		response.cancelQuit();
		BelvaBex.exitApp();
	}

	/**
	 * Shows an about dialog.
	 * 
	 * @param evt the application event
	 */
	@Override
	public void handleAbout(AppEvent.AboutEvent evt) {
		BelvaBex.showAbout();
	}

	/**
	 * Toggles full screen mode on Mac
	 * 
	 * @param w the window to full screen
	 */
	public void toggleFullScreen(Window w) {
		Application.getApplication().requestToggleFullScreen(w);
	}

	/**
	 * Shows preferences panel
	 * 
	 * @param evt the AppEvent.PreferencesEvent
	 */
	@Override
	public void handlePreferences(AppEvent.PreferencesEvent evt) {
		BelvaBex.showPreferences();
	}

	/**
	 * Extended state of the main window saved when entering full screen, restored
	 * when exiting it
	 */
	private int savedExtendedState;

	/**
	 * Called when entering full screen mode on Mac
	 * 
	 * @param ev the FullScreenEvent
	 */
	@Override
	public void windowEnteringFullScreen(FullScreenEvent ev) {
		// Restored in windowExitingFullScreen so the frame returns to its earlier maximized or
		// normal state.
		savedExtendedState = BelvaBex.mainFrame.getExtendedState();

		// On Oracle JVMs the frame is sized to the default screen while entering; other vendors do
		// it in windowEnteredFullScreen, so exactly one of the two applies.
		if (System.getProperty("java.vendor").indexOf("Oracle") != -1) {
			Rectangle bounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
					.getDefaultConfiguration().getBounds();
			BelvaBex.mainFrame.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
		}
	}

	/**
	 * Called when entered full screen mode on Mac
	 * 
	 * @param ev the FullScreenEvent
	 */
	@Override
	public void windowEnteredFullScreen(FullScreenEvent ev) {
		// on non-Oracle JVMs the bounds are set once full screen is entered
		if (System.getProperty("java.vendor").indexOf("Oracle") == -1) {
			Rectangle bounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
					.getDefaultConfiguration().getBounds();
			BelvaBex.mainFrame.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
		}
		// A toggle rather than an assignment, so each enter must be matched by one exit;
		// windowExitingFullScreen flips it back.
		BelvaBex.fullScreenOn = !BelvaBex.fullScreenOn;
	}

	/**
	 * Called when exiting full screen mode on Mac
	 * 
	 * @param ev the FullScreenEvent
	 */
	@Override
	public void windowExitingFullScreen(FullScreenEvent ev) {
		BelvaBex.mainFrame.setExtendedState(savedExtendedState);

		BelvaBex.fullScreenOn = !BelvaBex.fullScreenOn;
	}

	/**
	 * Called when exited full screen mode on Mac
	 * 
	 * @param ev the FullScreenEvent
	 */
	@Override
	public void windowExitedFullScreen(FullScreenEvent ev) {

	}

}
