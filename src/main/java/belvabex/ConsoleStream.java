package belvabex;

import java.awt.Color;
import java.io.ByteArrayOutputStream;

import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * a stream that does buffering for the console output
 */
final class ConsoleStream extends ByteArrayOutputStream {
    /** line seperator string */
    private final String lineSeparator =
        System.getProperty("line.separator");
    /** style attributes */
    private SimpleAttributeSet attributes;
    /** buffers console output */
    private StringBuffer buffer = new StringBuffer(80);
    /** new lines? */
    private boolean pendingNewline;
    /** stream's target */
    private ConsoleOutput target;

    /**
     * constructor
     * @param consoleOutput the output target
     * @param c text color, or null for the default
     */
    public ConsoleStream(ConsoleOutput consoleOutput, Color c) {
        super();
        target = consoleOutput;
        if (c != null) {
            attributes = new SimpleAttributeSet();
            StyleConstants.setForeground(attributes, c);
        }
        // In append mode we need to pend a newline
        if (consoleOutput.appendMode)
            pendingNewline = true;
    }

    /** @see java.io.OutputStream#flush() */
    @Override
    public final void flush() {
        // Decodes the bytes written since the last reset, using the platform charset.
        final String line = toString();

        // An empty flush changes nothing.
        if (line.length() == 0)
            return;

        // In append mode, a bare line separator is held in the buffer and written in front of the
        // next text, so the document never ends with a trailing newline.
        if (target.appendMode) {
            // An empty document drops any held separator, so output never begins with a blank
            // line.
            if (target.document.getLength() == 0)
                buffer.setLength(0);

            if (lineSeparator.equals(line))
                buffer.append(line);
            else {
                buffer.append(line);
                // inserts the text together with any held-back line separator
                insertPending();
            }
        } else {
            // In prepend mode, text collects until a lone separator arrives; then the whole line
            // goes in at offset zero, so the newest line is on top.
            buffer.append(line);

            if (lineSeparator.equals(line))
                insertPending();
        }

        // Empties the byte buffer, so the next flush sees only new output.
        reset();
    }

    /** puts the buffer in the document */
    private void insertPending() {
        // Only the first insert after construction in append mode gets a leading "\n", and only
        // when earlier text is already present.
        if (pendingNewline && target.document.getLength() != 0) {
            buffer.insert(0, "\n");
        }
        pendingNewline = false;
        final String line = buffer.toString();
        try {
            if (target.appendMode) {
                int len = target.document.getLength();
                target.document.insertString(len, line, attributes);
                // Moves the caret to the end so the newest text stays in view.
                target.component.setCaretPosition(target.document.getLength());
            } else {
                target.document.insertString(0, line, attributes);
                target.component.setCaretPosition(0);
            }
        } catch (BadLocationException ex) {
        }
        // The buffer is cleared even when the insert failed.
        buffer.setLength(0);
    }
}
