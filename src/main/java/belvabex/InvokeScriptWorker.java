package belvabex;

import java.io.File;

import javax.swing.JFrame;

final class InvokeScriptWorker extends ProgressTask {
    
    private InvokeScriptTask source;

    InvokeScriptWorker(InvokeScriptTask source, JFrame... frames) {
        super(frames);
        this.source = source;
    }
   
    @Override
    protected final Object doInBackground() {
        // The script gets one argument, the full path of the image currently shown; data must
        // be non-null.
        BelvaBex.scriptHost.callFunction(source.functionName,
                new Object[]{source.panel.data.path + File.separator
            + source.panel.data.name});
        return null;
    }
}
