package belvabex;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

/**
 * Keeps the focus on a blocking glass pane while it is shown.
 */
public class BlockingInputVerifier extends InputVerifier {
    @Override
    public boolean verify(JComponent input) {
        // False while shown keeps focus here; once hidden, focus moves freely.
        return !input.isVisible();
    }
}
