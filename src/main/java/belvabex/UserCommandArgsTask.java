/*
 * Runs the UserCommand held at row[1] of the given action in a ProgressTask's background step,
 * passing the action's label and folder.
 */
package belvabex;

import javax.swing.JFrame;

final class UserCommandArgsTask extends ProgressTask {
    private UserCommandArgsAction listener;

    UserCommandArgsTask(UserCommandArgsAction listener, JFrame... frames) {
        super(frames);
        this.listener = listener;
    }

    @Override
    protected final Object doInBackground() {
        // With a Graal script host, the call holds ScriptBridge.lock, so it never overlaps other
        // code synchronized on that lock.
        if (BelvaBex.scriptHost instanceof GraalHost) {
            synchronized (ScriptBridge.lock) {
                ((UserCommand) this.listener.row[1]).execute(this.listener.label, this.listener.folder);
            }
        } else {
            ((UserCommand) this.listener.row[1]).execute(this.listener.label, this.listener.folder);
        }

        return null;
    }
}
