package lorbefen;

/**
 * A generic exception to use when the user cancels
 * a long running task.
 */
public class UserCancelException extends Exception {
}
