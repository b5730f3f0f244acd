package belvabex;

import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Removes keywords from the selected images.
 */
final class MultiKeywordsRemover implements Runnable {
    /** selected image buttons */
    private List<ImageButton> buttons;

    MultiKeywordsRemover(List<ImageButton> list) {
        buttons = list;
    }

    /**
     * Asks for comma-separated keywords, then writes them with ExifKeywordTask.
     */
    @Override
    public final void run() {
        String keywords = JOptionPane.showInputDialog(BelvaBex.mainFrame,
                "Keywords to remove from " + buttons.size() + " images (comma-separated):",
                "Remove Keywords", JOptionPane.QUESTION_MESSAGE);
        // Cancelling returns null and an all-blank entry is rejected, so neither starts a task.
        if (keywords != null && keywords.trim().length() > 0) {
            // Mode 2 here; the editor passes 1 and the replacer 0.
            new ExifKeywordTask(new JFrame[]{BelvaBex.mainFrame}, buttons, null, keywords, 2).start();
        }
    }
}
