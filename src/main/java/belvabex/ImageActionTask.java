package belvabex;

import java.util.List;

import javax.swing.JFrame;

/**
 * does long running image action
 */
final class ImageActionTask extends ProgressTask {
    /** selected image buttons */
    private List<ImageButton> buttons;

    /**
     * constructor
     * @param list selected image buttons
     * @param frames owner frame
     */
    ImageActionTask(List<ImageButton> list, JFrame... frames) {
        super(frames);
        buttons = list;
    }

    /* (non-Javadoc)
     * @see belvabex.ProgressTask#doInBackground()
     */
    @Override
    protected final Object doInBackground() {
        // All selected buttons are copied in one call, so no per-item progress is reported.
        PhotoUtils.copyButtonsToClipboard(buttons);
        return null;
    }
}
