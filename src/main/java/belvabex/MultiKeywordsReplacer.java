package belvabex;

import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Replaces all keywords of the selected images; an empty entry removes them all.
 */
final class MultiKeywordsReplacer implements Runnable {
    /** selected image buttons */
    private List<ImageButton> buttons;

    MultiKeywordsReplacer(List<ImageButton> list) {
        buttons = list;
    }

    /**
     * Asks for comma-separated keywords, then writes them with ExifKeywordTask.
     */
    @Override
    public final void run() {
        String keywords = JOptionPane.showInputDialog(BelvaBex.mainFrame,
                "Keywords to set on " + buttons.size() + " images (comma-separated):",
                "Replace Keywords", JOptionPane.QUESTION_MESSAGE);
        // Only cancelling (null) is skipped; an empty or blank entry still starts the task, unlike
        // the editor and remover.
        if (keywords != null) {
            // Mode 0 here; the editor passes 1 and the remover 2.
            new ExifKeywordTask(new JFrame[]{BelvaBex.mainFrame}, buttons, null, keywords, 0).start();
        }
    }
}
