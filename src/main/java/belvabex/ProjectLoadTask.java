/*
 * Loads ExifTool tag and file-type data and the chosen settings in a ProgressTask's background
 * step. Once that is done, it starts the background scan and rebuilds the user and plugin menus.
 */
package belvabex;

import java.io.IOException;

import javax.swing.JFrame;

final class ProjectLoadTask extends ProgressTask {
    private String settingsPath;

    ProjectLoadTask(JFrame[] frames, String settingsPath) {
        super(false, frames);
        this.settingsPath = settingsPath;
    }

    @Override
    protected final Object doInBackground() throws IOException {
        this.setMessage(BelvaBex.persistentExifTool ? "Initializing ExifTool" : "Loading ExifTool Tags");
        BelvaBex.loadKnownTags();
        BelvaBex.loadKnownFileTypes();
        BelvaBex.selectTags(this.settingsPath, false);
        this.setMessage("Initializing Script Engine");
        // Script options are applied before onLoadSettings is called, so that script runs with
        // them in place.
        BelvaBex.applyScriptOptions();
        BelvaBex.scriptHost.callFunction("onLoadSettings");
        return null;
    }

    @Override
    protected final void onDone(Object result) {
        BelvaBex.startBackgroundScan();
        BelvaBex.rebuildUserMenu(false);
        BelvaBex.rebuildPluginsMenu(false);
    }
}
