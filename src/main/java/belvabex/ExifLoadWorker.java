package belvabex;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.JFrame;

/**
 * Worker that loads exif data and updates the ExifPane after.
 */
final class ExifLoadWorker extends ProgressTask {

    private ImageButton button;

    ExifLoadWorker(ImageButton button, JFrame... parents) {
        super(parents);
        this.button = button;
    }


    @Override
    protected final void onDone(Object o) {
        List<String> data = (List<String>) o;
        // The loaded tags are shown only when the pane already has a loaded record; otherwise the
        // result is dropped.
        if (ExifPane.getInstance().getLoadedRecord() != null) {
            ExifPane.getInstance().showTags(data, button.data);
        }
    }


    @Override
    protected final Object doInBackground() throws IOException {
        return PhotoUtils.readMetadataLines(new File(button.data.path, button.data.name));
    }
}
