package belvabex;

import javax.swing.JFrame;

final class UserCommandArgsTask extends ProgressTask {
    private BelvaBex$4 listener;

    UserCommandArgsTask(BelvaBex$4 listener, JFrame... frames) {
        super(frames);
        this.listener = listener;
    }

    @Override
    protected final Object doInBackground() {
        if (BelvaBex.scriptEngine instanceof JsBridge) {
            synchronized (ScriptBridge.lock) {
                ((UserCommand) this.listener.val$entries[1]).execute(this.listener.val$label, this.listener.val$args);
            }
        } else {
            ((UserCommand) this.listener.val$entries[1]).execute(this.listener.val$label, this.listener.val$args);
        }

        return null;
    }
}
