package belvabex;

import javax.swing.JFrame;

final class UserCommandTask extends ProgressTask {
    private BelvaBex$3 listener;

    UserCommandTask(BelvaBex$3 listener, JFrame... frames) {
        super(frames);
        this.listener = listener;
    }

    @Override
    protected final Object doInBackground() {
        if (BelvaBex.scriptEngine instanceof JsBridge) {
            synchronized (ScriptBridge.lock) {
                ((UserCommand) this.listener.val$entries[1]).execute(this.listener.val$label, null);
            }
        } else {
            ((UserCommand) this.listener.val$entries[1]).execute(this.listener.val$label, null);
        }

        return null;
    }
}
