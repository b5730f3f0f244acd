package belvabex;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

import loader.ToolLoader;

final class StartupTask implements Runnable {
    private boolean standardMenus;

    StartupTask(boolean standardMenus) {
        this.standardMenus = standardMenus;
    }

    public final void run() {
        BelvaBex.access$2000(this.standardMenus);
        if (BelvaBex.consoleEnabled) {
            BelvaBex.consolePanel = new ConsolePanel();
        }

        AppPrefs prefs;
        String exifToolPath = (prefs = AppPrefs.getInstance()).getExifToolPath();
        String settingsPath = prefs.getLastSettingsPath();
        BelvaBex.applyPrefs(prefs);
        GraphicsDevice screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
        BelvaBex.frame = new JFrame("BelvaBex", screen.getDefaultConfiguration());
        BelvaBex.desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
        if (BelvaBex.isMac()) {
            if (!BelvaBex.useAppleServices9) {
                try {
                    BelvaBex.appleServices = Class.forName("belvabex.AppleServices").newInstance();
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

        BelvaBex.frame.setIconImage(IconLoader.loadResourceIcon(this, "32x32.png",
                "").getImage());
        BelvaBex.frame.setDefaultCloseOperation(0);
        BelvaBex.frame.addWindowListener(new WindowCloseHandler());
        if (BelvaBex.isMac()) {
            BelvaBex.frame.addComponentListener(new BoundsSyncListener());
            BelvaBex.frame.addWindowStateListener(new WindowStateTracker());
        }

        BelvaBex.frame.setLayout(new BorderLayout());
        BelvaBex.frame.add(MainPane.getInstance(), BorderLayout.CENTER);
        BelvaBex.menuBar = new JMenuBar();
        JMenu fileMenu;
        (fileMenu = new JMenu("File")).setMnemonic('F');
        BelvaBex$RefreshAction refreshAction = new BelvaBex$RefreshAction(true);
        BelvaBex$DBRefreshAction dbRefreshAction = new BelvaBex$DBRefreshAction(true);
        fileMenu.add(refreshAction);
        fileMenu.add(dbRefreshAction);
        BelvaBex.settingsMenu = new JMenu("Settings");
        BelvaBex.settingsMenu.setMnemonic('S');
        BelvaBex.settingsMenu.add(new BelvaBex$ImportSettingsAction());
        BelvaBex.settingsMenu.add(new BelvaBex$ExportSettingsAction());
        ArrayList recentSettings;
        if ((recentSettings = prefs.getRecentSettings()).size() > 0) {
            BelvaBex.settingsMenu.add(new JSeparator());
        }

        Iterator iterator = recentSettings.iterator();

        while(iterator.hasNext()) {
            String recentPath = (String)iterator.next();
            BelvaBex.settingsMenu.add(new BelvaBex$ImportRecentAction(recentPath));
        }

        BelvaBex.menuBar.add(fileMenu);
        BelvaBex.menuBar.add(BelvaBex.settingsMenu);
        ImageBrowseAction imageBrowseAction = new ImageBrowseAction();
        SetTagAction setTagAction = new SetTagAction();
        FilterAction filterAction = new FilterAction();
        CustomTagManagerAction customTagManagerAction = new CustomTagManagerAction();
        BelvaBex$ConfigureAction configureAction = new BelvaBex$ConfigureAction();
        DBAction dbAction = new DBAction();
        JMenu toolsMenu;
        (toolsMenu = new JMenu("Tools")).setMnemonic('T');
        toolsMenu.add(imageBrowseAction);
        toolsMenu.add(setTagAction);
        toolsMenu.add(filterAction);
        toolsMenu.add(customTagManagerAction);
        if (!BelvaBex.isMac() || this.standardMenus) {
            toolsMenu.add(configureAction);
        }

        toolsMenu.add(dbAction);
        toolsMenu.add(new JSeparator());
        BelvaBex$JavaScriptEditorAction scriptEditorAction = new BelvaBex$JavaScriptEditorAction();
        EvaluateAction evaluateAction = new EvaluateAction();
        toolsMenu.add(scriptEditorAction);
        toolsMenu.add(evaluateAction);
        if (BelvaBex.consoleEnabled) {
            toolsMenu.add(new ConsoleAction(BelvaBex.consolePanel));
        }

        BelvaBex.menuBar.add(toolsMenu);
        BelvaBex$HelpAction helpAction = new BelvaBex$HelpAction();
        BelvaBex.helpMenu = new JMenu("Help");
        if (!BelvaBex.isMac() || this.standardMenus) {
            BelvaBex.helpMenu.add(helpAction);
        }

        if (BelvaBex.desktop != null && BelvaBex.desktop.isSupported(Desktop.Action.BROWSE)) {
            BelvaBex.helpMenu.add(new BelvaBex$FAQAction());
        }

        if (!BelvaBex.isVersionCheckDisabled()) {
            BelvaBex.helpMenu.add(new BelvaBex$VersionCheckAction());
        }

        BelvaBex.menuBar.add(BelvaBex.helpMenu);
        BelvaBex.helpMenu.setMnemonic('H');
        if (BelvaBex.isMac()) {
            JMenu windowMenu = new JMenu("Window");
            if (!BelvaBex.useAppleServices9) {
                windowMenu.add(new BelvaBex$FullScreenAction());
                windowMenu.add(new JSeparator());
            }

            BelvaBex.maximizeAction = new BelvaBex$MaximizeAction();
            windowMenu.add(BelvaBex.maximizeAction);
            BelvaBex.restoreAction = new BelvaBex$RestoreAction();
            windowMenu.add(BelvaBex.restoreAction);
            BelvaBex.menuBar.add(windowMenu);
        }

        if (!BelvaBex.isMac() || this.standardMenus) {
            fileMenu.add(new JSeparator());
            fileMenu.add(new BelvaBex$ExitAction());
        }

        BelvaBex.frame.setJMenuBar(BelvaBex.menuBar);
        if (!BelvaBex.isMac()) {
            BelvaBex.access$3800(fileMenu);
            BelvaBex.access$3800(toolsMenu);
            BelvaBex.access$3800(BelvaBex.helpMenu);
        }

        BelvaBex.toolBar = new JToolBar();
        BelvaBex.toolBar.setOrientation(prefs.getToolBarOrientation());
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
        BelvaBex.frame.add(BelvaBex.toolBar, prefs.getToolBarPosition());
        if (prefs.getWindowBounds() != null) {
            BelvaBex.frame.setBounds(prefs.getWindowBounds());
        } else {
            Rectangle maximizedBounds = BelvaBex.frame.getMaximizedBounds();
            BelvaBex.frame.setBounds(maximizedBounds.x + 60, maximizedBounds.y + 40, maximizedBounds.width - 120, maximizedBounds.height - 120);
        }

        BelvaBex.restoreBounds.setBounds(BelvaBex.frame.getBounds());
        // Ctrl+F and Ctrl+M shortcuts on the main pane
        BelvaBex$2$4 viewAction = new BelvaBex$2$4(this, "View");
        KeyStroke viewKey = KeyStroke.getKeyStroke(70, 128);
        MainPane.getInstance().getActionMap().put("FI", viewAction);
        MainPane.getInstance().getInputMap(2).put(viewKey, "FI");
        KeyStroke zoomKey = KeyStroke.getKeyStroke(77, 128);
        MainPane.getInstance().getActionMap().put("ZM", new BelvaBex$2$5(this));
        MainPane.getInstance().getInputMap(2).put(zoomKey, "ZM");
        BelvaBex.frame.setVisible(true);
        if (BelvaBex.isWindows() || BelvaBex.isMac() || BelvaBex.isLinux()) {
            // Re-extract the bundled ExifTool when the loader version changed
            try {
                String toolVersion = ToolLoader.get().getVersion();
                if (!prefs.getInstalledToolVersion().equals(toolVersion)) {
                    prefs.setInstalledToolVersion(toolVersion);
                    String extractedPath = ToolLoader.get().extract("belvabex", "exiftool.zip");
                    if (exifToolPath.trim().length() == 0) {
                        BelvaBex.access$4100();
                        prefs.setExifToolPath(extractedPath);
                        exifToolPath = extractedPath;
                    } else if (exifToolPath.equals(extractedPath)) {
                        BelvaBex.access$4100();
                    }

                    if (BelvaBex.isMac() || BelvaBex.isLinux()) {
                        String[] command;
                        (command = new String[3])[0] = "chmod";
                        command[1] = "+x";
                        command[2] = exifToolPath.trim();

                        try {
                            Process process = Runtime.getRuntime().exec(command, null, null);
                            IconLoader.drainErrorStream(process);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }

        if (exifToolPath.trim().length() > 0) {
            BelvaBex.exifToolFile = new File(exifToolPath);
        }

        if (BelvaBex.exifToolFile == null) {
            BelvaBex.exifToolFile = BelvaBex.chooseExifTool(BelvaBex.frame, true);
        }

        if (BelvaBex.exifToolFile != null) {
            (new ProjectLoadTask(new JFrame[]{BelvaBex.frame}, settingsPath)).start();
        } else {
            BelvaBex.loadSettings(settingsPath, false);
        }

        AppPrefs.savePrefs(null);
    }

}
