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
        BelvaBex.access$4300();
        BelvaBex.access$4400();
        BelvaBex.loadSettings(this.settingsPath, false);
        this.setMessage("Initializing Script Engine");
        BelvaBex.initScriptEngine();
        BelvaBex.scriptEngine.callFunction("onLoadSettings");
        return null;
    }

    @Override
    protected final void onDone(Object result) {
        BelvaBex.finishLoading();
        BelvaBex.refreshTags(false);
        BelvaBex.updateActions(false);
    }
}
