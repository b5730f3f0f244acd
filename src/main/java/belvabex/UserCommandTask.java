/*
 * Runs the UserCommand at row[1] of the given action in a ProgressTask's background step, with the
 * action's label and a null folder.
 */
package belvabex;

import javax.swing.JFrame;

final class UserCommandTask extends ProgressTask {
    private UserCommandAction listener;

    UserCommandTask(UserCommandAction listener, JFrame... frames) {
        super(frames);
        this.listener = listener;
    }

    @Override
    protected final Object doInBackground() {
        // Under a Graal host, the call is serialized on ScriptBridge.lock.
        if (BelvaBex.scriptHost instanceof GraalHost) {
            synchronized (ScriptBridge.lock) {
                ((UserCommand) this.listener.row[1]).execute(this.listener.label, null);
            }
        } else {
            ((UserCommand) this.listener.row[1]).execute(this.listener.label, null);
        }

        return null;
    }
}
