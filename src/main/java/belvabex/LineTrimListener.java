package belvabex;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * listener that automatically truncates lines. equally suitable for logging and streaming
 */
public final class LineTrimListener implements DocumentListener {
    /** maximum number of lines to keep in the document */
    int maxLines = 10000;
    /** keep the bottom or the top */
    boolean trimFromStart;
    /**
     * constructor
     * @param trimFromStart nuke the top or the bottom?
     */
    public LineTrimListener(boolean trimFromStart) {
        // true drops the oldest lines at the top of the document; false drops lines at the bottom,
        // which suits output inserted at offset zero.
        this.trimFromStart=trimFromStart;
    }

    /** (non-Javadoc)
     * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
     */
    @Override
    public final void insertUpdate(DocumentEvent e) {
        // Trimming is queued on the event thread because Swing does not allow a document to be
        // changed from inside its own listener notification.
        SwingUtilities.invokeLater(new TrimTask(this, e));
    }
    /** (non-Javadoc)
     * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
     */
    @Override
    public final void removeUpdate(DocumentEvent e) {}
    /** (non-Javadoc)
     * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
     */
    @Override
    public final void changedUpdate(DocumentEvent e) {}
}
