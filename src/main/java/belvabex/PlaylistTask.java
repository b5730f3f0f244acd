package belvabex;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import lorbefen.UserCancelException;

/**
 * background task that creates a playlist
 */
final class PlaylistTask extends ProgressTask {
    /** selected image buttons */
    private List<ImageButton> buttons;
    /** the style of paths to write out: absolute or relative to m3u */
    private int pathMode;
    /** the m3u file to write out */
    private File file;

    /**
     * constructor
     * @param list selected image buttons
     * @param jFrames frames to center the progress dialog over
     * @param mode path mode
     * @param m3uFile dest m3u file
     */
    PlaylistTask(List<ImageButton> list, JFrame[] jFrames, int mode, File m3uFile) {
        super(true, jFrames);
        buttons = list;
        pathMode = mode;
        file = m3uFile;
    }

    /* (non-Javadoc)
     * @see belvabex.ProgressTask#doInBackground()
     */
    @Override
    protected final Object doInBackground() throws IOException, UserCancelException {
        //make m3u
        BufferedOutputStream fos = null;
        StringBuilder sb = new StringBuilder();
        // The message is set once, before the loop.
        setMessage("Creating M3U File");
        for (ImageButton b : buttons) {
            ImageRecord ent = b.getData();
            File imageFile = new File(ent.path, ent.name);
            // pathMode 0 writes absolute paths. Any other value writes paths relative to the
            // playlist's parent folder.
            if (pathMode == 0) {
                // Entries end with "\n" whatever the platform line separator is.
                sb.append(imageFile.getAbsolutePath()).append("\n");
            } else {
                sb.append(PhotoUtils.relativePath(file.getParentFile(), imageFile)).append("\n");
            }
            // Progress advances once per image.
            advance();
        }
        // Encoding is windows-1252, so characters outside that charset are written as the
        // charset's replacement byte.
        byte[] bytes = sb.toString().getBytes("windows-1252");
        // The playlist file is created, or truncated if it exists, only after every path has been
        // built.
        fos = new BufferedOutputStream(new FileOutputStream(file));
        fos.write(bytes);
        fos.flush();
        fos.close();
        return null;
    }

    /* (non-Javadoc)
     * @see belvabex.ProgressTask#onDone(java.lang.Object)
     */
    @Override
    protected final void onDone(Object result) {}

    /* (non-Javadoc)
     * @see belvabex.ProgressTask#failed(java.lang.Throwable)
     */
    @Override
    protected final void failed(Throwable e) {
        // A user cancel ends quietly. Any other failure is printed and reported in a dialog.
        if (!(e instanceof UserCancelException)) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(BelvaBex.mainFrame, "Internal Error. Playlist not created.", "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
}
