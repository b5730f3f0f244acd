package belvabex;

import javax.swing.JFrame;

/**
 * does long running image action
 */
final class ImageActionTask extends ProgressTask {
    /** containing popup component */
    private MultiImagePopup$7 popup;

    /**
     * constructor
     * @param multiImagePopup (MultiImagePopup)popup
     * @param jFrames owner frame
     */
    ImageActionTask(MultiImagePopup$7 multiImagePopup, JFrame... jFrames) {
        super(jFrames);
        popup = multiImagePopup;
    }

    /* (non-Javadoc)
     * @see belvabex.ProgressTask#doInBackground()
     */
    @Override
    protected final Object doInBackground() {
        // All selected buttons are copied in one call, so no per-item progress is reported.
        PhotoUtils.copyButtonsToClipboard(popup.val$buttons);
        return null;
    }
}
