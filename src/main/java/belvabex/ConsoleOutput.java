package belvabex;

import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * holds the text component and document that console output is written to
 */
public final class ConsoleOutput{
    /** the target doc */
    Document document;
    /** the listener */
    DocumentListener documentListener;
    /** the text area */
    JTextComponent component;
    /** append to the end of the doc? */
    boolean appendMode;

    /**
     * constructor
     * @param c the target text component
     */
    public ConsoleOutput(JTextComponent c) {
        // The byte argument only selects the private constructor and is not read.
        this(c, (byte)0);
    }

    /**
     * constructor
     * @param c the target component
     * @param unused unused
     */
    private ConsoleOutput(JTextComponent c, byte unused) {
        component = c;
        document = c.getDocument();
        appendMode = true;
        // Output starts in append mode, and the component is read-only, so text reaches it only
        // through the document.
        c.setEditable(false);
    }
}
