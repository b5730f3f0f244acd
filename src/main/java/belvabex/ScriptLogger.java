package belvabex;

/**
 * Scriptable class that logs messages to standard output.
 *
 */
public final class ScriptLogger {
    /**
     * Writes to stdout, one message per line.
     */
    public final void log(String message) {
        System.out.println(message);
    }
}
