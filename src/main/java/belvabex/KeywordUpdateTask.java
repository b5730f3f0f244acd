/*
 * Writes a comma-separated keyword list into one image file on a worker thread. It then reads the
 * file's metadata back so the tag pane shows the stored values. The background scan is paused for
 * the whole task and resumed in cleanup.
 */
package belvabex;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

final class KeywordUpdateTask extends ProgressTask {
    private String keywords;
    private KeywordContext context;
    
    KeywordUpdateTask(KeywordContext context, JFrame[] frames, String keywordValue) {
        super(frames);
        this.context = context;
        keywords=keywordValue;
    }

    @Override protected final Object doInBackground() throws IOException, ClassNotFoundException {
        // Paired with resumeBackgroundScan in cleanup.
        BelvaBex.pauseBackgroundScan();
        // The file path is built from the image's folder and name joined by the platform
        // separator.
        File f=new File(context.data.path+File.separatorChar+context.data.name);
        // update keywords in image.
        PhotoUtils.writeKeywords(PhotoUtils.splitOn(keywords, ','), f, 0, this);
        
        // The metadata lines read back become the data handed to onDone.
        return PhotoUtils.readMetadataLines(f);
    }

    @Override protected final void onDone(Object data) {
        // clear the loaded record so tag values are fetched from file instead of the cache.
        ExifPane.getInstance().setLoadedRecord(null);
        ExifPane.getInstance().showTags((List)data, context.data);
    }
    
    @Override protected final void cleanup() {
      BelvaBex.resumeBackgroundScan();
    }

    @Override protected final void failed(Throwable ex) {
        // The error is logged under ImagePopup's logger name before the dialog is shown.
        Logger.getLogger(ImagePopup.class.getName()).log(Level.SEVERE, null, ex);
        JOptionPane.showMessageDialog(BelvaBex.mainFrame, "Unable to update keywords.", "Error.", JOptionPane.ERROR_MESSAGE);
    }
}
