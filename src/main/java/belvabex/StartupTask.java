/*
 * Builds and shows the main window, then prepares ExifTool and starts loading settings. The look
 * and feel and prefs come first, followed by the frame, its listeners, the menus and a toolbar
 * that reuses the same action objects, the saved or default bounds and two shortcuts. After the
 * frame is visible, a bundled ExifTool is re-extracted when the loader version differs from the
 * one recorded in prefs. An ExifTool file is then resolved or asked for, and loading runs either
 * fully in a ProjectLoadTask or as a bare tag selection before prefs are saved.
 */
package belvabex;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

import loader.ToolLoader;

final class StartupTask implements Runnable {
    /**
     * When true, Configure, About and Exit go into the Swing menus even on a Mac; when false, a
     * Mac leaves them out of the menus.
     */
    private boolean standardMenus;

    StartupTask(boolean standardMenus) {
        this.standardMenus = standardMenus;
    }

    public final void run() {
        // Set before any component is created, since Swing components take the look and feel that
        // is current when they are created.
        BelvaBex.setupLookAndFeel(this.standardMenus);
        // Created up front so the Tools menu can hand the same panel to ConsoleAction further
        // down.
        if (BelvaBex.consoleEnabled) {
            BelvaBex.consolePanel = new ConsolePanel();
        }

        AppPrefs prefs;
        // Kept in a local because the extraction step below may replace it before exifToolFile is
        // set.
        String exifToolPath = (prefs = AppPrefs.getInstance()).getExiftoolPath();
        String settingsPath = prefs.getTag();
        BelvaBex.loadPrefs(prefs);
        GraphicsDevice screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
        BelvaBex.mainFrame = new JFrame("BelvaBex", screen.getDefaultConfiguration());
        // Null when the platform has no Desktop support; the Help menu checks for that before
        // adding FAQAction.
        BelvaBex.desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
        if (BelvaBex.isMac()) {
            // Before Java 9 the AppleServices instance is kept as fullScreenTarget; from Java 9
            // on, AppleServices9 is only instantiated and then dropped. A missing class is skipped
            // silently, while other failures are printed and startup continues.
            if (!BelvaBex.java9Plus) {
                try {
                    BelvaBex.fullScreenTarget = Class.forName("belvabex.AppleServices").newInstance();
                } catch (ClassNotFoundException ignored) {
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Class.forName("belvabex.AppleServices9").newInstance();
                } catch (ClassNotFoundException ignored) {
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        BelvaBex.mainFrame.setIconImage(PhotoUtils.loadResourceIcon(this, "32x32.png",
                "").getImage());
        // Closing does nothing by itself, so every close request goes through WindowCloseHandler
        // to BelvaBex.exitApp.
        BelvaBex.mainFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        BelvaBex.mainFrame.addWindowListener(new WindowCloseHandler());
        // Bounds and state tracking are installed only on a Mac, where the Window menu's maximize
        // and restore actions exist for WindowStateTracker to toggle.
        if (BelvaBex.isMac()) {
            BelvaBex.mainFrame.addComponentListener(new BoundsSyncListener());
            BelvaBex.mainFrame.addWindowStateListener(new WindowStateTracker());
        }

        BelvaBex.mainFrame.setLayout(new BorderLayout());
        BelvaBex.mainFrame.add(MainPane.getInstance(), BorderLayout.CENTER);
        BelvaBex.menuBar = new JMenuBar();
        JMenu fileMenu;
        (fileMenu = new JMenu("File")).setMnemonic('F');
        // These actions, like the Tools actions below, are single objects shared by menu and
        // toolbar, so enabling or disabling one shows in both places.
        RefreshAction refreshAction = new RefreshAction(true);
        DBRefreshAction dbRefreshAction = new DBRefreshAction(true);
        fileMenu.add(refreshAction);
        fileMenu.add(dbRefreshAction);
        BelvaBex.settingsMenu = new JMenu("Settings");
        BelvaBex.settingsMenu.setMnemonic('S');
        BelvaBex.settingsMenu.add(new ImportSettingsAction());
        BelvaBex.settingsMenu.add(new ExportSettingsAction());
        ArrayList recentSettings;
        // The separator appears only when at least one recent settings path exists; each path then
        // gets its own item, in list order.
        if ((recentSettings = prefs.getRecentSettings()).size() > 0) {
            BelvaBex.settingsMenu.add(new JSeparator());
        }

        Iterator iterator = recentSettings.iterator();

        while(iterator.hasNext()) {
            String recentPath = (String)iterator.next();
            BelvaBex.settingsMenu.add(new ImportRecentAction(recentPath));
        }

        BelvaBex.menuBar.add(fileMenu);
        BelvaBex.menuBar.add(BelvaBex.settingsMenu);
        ImageBrowseAction imageBrowseAction = new ImageBrowseAction();
        SetTagAction setTagAction = new SetTagAction();
        FilterAction filterAction = new FilterAction();
        CustomTagManagerAction customTagManagerAction = new CustomTagManagerAction();
        ConfigureAction configureAction = new ConfigureAction();
        DBAction dbAction = new DBAction();
        JMenu toolsMenu;
        (toolsMenu = new JMenu("Tools")).setMnemonic('T');
        toolsMenu.add(imageBrowseAction);
        toolsMenu.add(setTagAction);
        toolsMenu.add(filterAction);
        toolsMenu.add(customTagManagerAction);
        // On a Mac without standard menus, Configure is left out of the menu but is still
        // reachable from the toolbar; About below follows the same rule.
        if (!BelvaBex.isMac() || this.standardMenus) {
            toolsMenu.add(configureAction);
        }

        toolsMenu.add(dbAction);
        toolsMenu.add(new JSeparator());
        JavaScriptEditorAction scriptEditorAction = new JavaScriptEditorAction();
        EvaluateAction evaluateAction = new EvaluateAction();
        toolsMenu.add(scriptEditorAction);
        toolsMenu.add(evaluateAction);
        if (BelvaBex.consoleEnabled) {
            toolsMenu.add(new ConsoleAction(BelvaBex.consolePanel));
        }

        BelvaBex.menuBar.add(toolsMenu);
        AboutAction helpAction = new AboutAction();
        BelvaBex.helpMenu = new JMenu("Help");
        if (!BelvaBex.isMac() || this.standardMenus) {
            BelvaBex.helpMenu.add(helpAction);
        }

        if (BelvaBex.desktop != null && BelvaBex.desktop.isSupported(Desktop.Action.BROWSE)) {
            BelvaBex.helpMenu.add(new FAQAction());
        }

        if (!BelvaBex.isVersionCheckDisabled()) {
            BelvaBex.helpMenu.add(new VersionCheckAction());
        }

        BelvaBex.menuBar.add(BelvaBex.helpMenu);
        BelvaBex.helpMenu.setMnemonic('H');
        if (BelvaBex.isMac()) {
            JMenu windowMenu = new JMenu("Window");
            // The full-screen entry appears only before Java 9, alongside the fullScreenTarget
            // created earlier. Maximize and restore are stored in BelvaBex so WindowStateTracker
            // can enable and disable them.
            if (!BelvaBex.java9Plus) {
                windowMenu.add(new FullScreenAction());
                windowMenu.add(new JSeparator());
            }

            BelvaBex.maximizeAction = new MaximizeAction();
            windowMenu.add(BelvaBex.maximizeAction);
            BelvaBex.restoreAction = new RestoreAction();
            windowMenu.add(BelvaBex.restoreAction);
            BelvaBex.menuBar.add(windowMenu);
        }

        if (!BelvaBex.isMac() || this.standardMenus) {
            fileMenu.add(new JSeparator());
            fileMenu.add(new BelvaBex.ExitAction());
        }

        BelvaBex.mainFrame.setJMenuBar(BelvaBex.menuBar);
        if (!BelvaBex.isMac()) {
            BelvaBex.unregisterToolTips(fileMenu);
            BelvaBex.unregisterToolTips(toolsMenu);
            BelvaBex.unregisterToolTips(BelvaBex.helpMenu);
        }

        BelvaBex.toolBar = new JToolBar();
        BelvaBex.toolBar.setOrientation(prefs.getTbOrientation());
        BelvaBex.toolBar.add(refreshAction);
        BelvaBex.toolBar.add(dbRefreshAction);
        BelvaBex.toolBar.add(new JToolBar.Separator());
        BelvaBex.toolBar.add(imageBrowseAction);
        BelvaBex.toolBar.add(setTagAction);
        BelvaBex.toolBar.add(filterAction);
        BelvaBex.toolBar.add(customTagManagerAction);
        BelvaBex.toolBar.add(configureAction);
        BelvaBex.toolBar.add(dbAction);
        BelvaBex.toolBar.add(new JToolBar.Separator());
        BelvaBex.toolBar.add(helpAction);
        BelvaBex.mainFrame.add(BelvaBex.toolBar, prefs.getTbLocation());
        // Without saved bounds the frame sits inside the usable area, 60 px in from the left and
        // right, 40 from the top and 80 from the bottom; maximum bounds 0,0,1920,1040 give
        // 60,40,1800,920.
        if (prefs.getFrameBounds() != null) {
            BelvaBex.mainFrame.setBounds(prefs.getFrameBounds());
        } else {
            Rectangle maximizedBounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
            BelvaBex.mainFrame.setBounds(maximizedBounds.x + 60, maximizedBounds.y + 40, maximizedBounds.width - 120, maximizedBounds.height - 120);
        }

        // Seeds the remembered bounds with the starting bounds; on a Mac, BoundsSyncListener keeps
        // them current afterwards.
        BelvaBex.frameBounds.setBounds(BelvaBex.mainFrame.getBounds());
        // Ctrl+F and Ctrl+M shortcuts on the main pane
        SlideShowAction viewAction = new SlideShowAction(this, "View");
        KeyStroke viewKey = KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK);
        MainPane.getInstance().getActionMap().put("FI", viewAction);
        // WHEN_IN_FOCUSED_WINDOW fires the key while any component in the frame has focus; the
        // string key links the input-map entry to the action-map entry.
        MainPane.getInstance().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(viewKey, "FI");
        KeyStroke zoomKey = KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_DOWN_MASK);
        MainPane.getInstance().getActionMap().put("ZM", new RefreshImageAction(this));
        MainPane.getInstance().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(zoomKey, "ZM");
        // The frame is shown before the ExifTool setup below, so extraction and any file chooser
        // happen with the window already on screen.
        BelvaBex.mainFrame.setVisible(true);
        if (BelvaBex.isWindows() || BelvaBex.isMac() || BelvaBex.isLinux()) {
            // Re-extract the bundled ExifTool when the loader version changed
            try {
                String toolVersion = ToolLoader.get().getVersion();
                if (!prefs.getPrevVersion().equals(toolVersion)) {
                    String extractedPath = ToolLoader.get().extract("belvabex", "exiftool.zip");
                    // A blank configured path adopts the extracted copy, and a path equal to it is
                    // kept; in both cases the exif lists are cleared. A different path chosen by
                    // the user stays, along with its lists.
                    if (exifToolPath.trim().length() == 0) {
                        BelvaBex.clearExifLists();
                        prefs.setExiftoolPath(extractedPath);
                        exifToolPath = extractedPath;
                    } else if (exifToolPath.equals(extractedPath)) {
                        BelvaBex.clearExifLists();
                    }

                    // The executable bit is set on whatever path is now configured, which may be a
                    // user-chosen one; an IOException from starting chmod is printed, and the
                    // version is still recorded.
                    if (BelvaBex.isMac() || BelvaBex.isLinux()) {
                        String[] command;
                        (command = new String[3])[0] = "chmod";
                        command[1] = "+x";
                        command[2] = exifToolPath.trim();

                        try {
                            Process process = Runtime.getRuntime().exec(command, null, null);
                            PhotoUtils.drainErrorStream(process);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // recorded only once the tool is in place, so a failed extraction is retried
                    prefs.setPrevVersion(toolVersion);
                }
            } catch (Exception e) {
                // Any Exception or Error here, such as a loader class that cannot be linked, is
                // printed and startup goes on; if it struck before setPrevVersion, the version
                // stays unrecorded.
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }

        // A blank or whitespace-only path leaves exifToolFile as it was, possibly null, which
        // brings up the chooser below.
        if (exifToolPath.trim().length() > 0) {
            BelvaBex.exifToolFile = new File(exifToolPath);
        }

        if (BelvaBex.exifToolFile == null) {
            BelvaBex.exifToolFile = BelvaBex.chooseExifToolFile(BelvaBex.mainFrame, true);
        }

        // With an ExifTool file, the full load runs as a background ProjectLoadTask; without one,
        // only the tag selection from the settings path is done.
        if (BelvaBex.exifToolFile != null) {
            (new ProjectLoadTask(new JFrame[]{BelvaBex.mainFrame}, settingsPath)).start();
        } else {
            BelvaBex.selectTags(settingsPath, false);
        }

        // Persists prefs, including any ExifTool path and version set during extraction.
        AppPrefs.savePrefs(null);
    }

}
