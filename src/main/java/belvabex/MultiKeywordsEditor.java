package belvabex;

import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Adds keywords to the selected images.
 */
final class MultiKeywordsEditor implements Runnable {
    /** selected image buttons */
    private List<ImageButton> buttons;

    MultiKeywordsEditor(List<ImageButton> list) {
        buttons = list;
    }

    /**
     * Asks for comma-separated keywords, then writes them with ExifKeywordTask.
     */
    @Override
    public final void run() {
        String keywords = JOptionPane.showInputDialog(BelvaBex.mainFrame,
                "Keywords to add to " + buttons.size() + " images (comma-separated):",
                "Add Keywords", JOptionPane.QUESTION_MESSAGE);
        // Cancelling returns null and an all-blank entry is rejected, so neither starts a task.
        if (keywords != null && keywords.trim().length() > 0) {
            // Mode 1 here; the remover passes 2 and the replacer 0.
            new ExifKeywordTask(new JFrame[]{BelvaBex.mainFrame}, buttons, null, keywords, 1).start();
        }
    }
}
