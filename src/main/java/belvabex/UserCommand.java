/*
 * Callback taking an event type and a path as strings.
 */
package belvabex;

public interface UserCommand {
    
    void execute(String eventType, String path);
}
