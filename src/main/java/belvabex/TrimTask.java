package belvabex;

import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;

/**
 * runnable that trims old lines from a doc
 */
final class TrimTask implements Runnable {
    /** the owning listener */
    private LineTrimListener owner;
    /** the document event */
    private DocumentEvent event;

    /**
     * constructor
     * @param listener the listener that queued this trim
     * @param e event
     */
    TrimTask(LineTrimListener listener, DocumentEvent e) {
        owner = listener;
        event = e;
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
        // Only the document is taken from the event; trimming works on the document's current
        // state, which may have grown since this event.
        Document doc = event.getDocument();
        // Get the root Element
        Element root = doc.getDefaultRootElement();

        // Remove the lines
        while (root.getElementCount() > owner.maxLines) {
            if (owner.trimFromStart) {
                Element firstLine = root.getElement(0);
                int end = firstLine.getEndOffset();
                try {
                    // Removing up to the first line's end offset takes the line together with its
                    // newline.
                    doc.remove(0, end);
                } catch (BadLocationException e) {
                    System.out.println(e);
                }
            } else {
                Element elementToBeDeleted = root.getElement(root.getElementCount() - 1);
                int start = elementToBeDeleted.getStartOffset();
                int end = elementToBeDeleted.getEndOffset();
                try {
                    // Starting one before the last line's start also removes the preceding
                    // newline. For example, if the last line starts at 50 and the length is 60,
                    // its end is 61, so remove(49, 11) clears offsets 49 to 59.
                    doc.remove(start - 1, end - start);
                } catch (BadLocationException e) {
                    System.out.println(e);
                }
            }
        }
    }
}
