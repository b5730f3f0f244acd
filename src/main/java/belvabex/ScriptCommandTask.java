package belvabex;

import javax.swing.JFrame;

/**
 * runs a script command
 */
final class ScriptCommandTask extends ProgressTask {
    /** containing popup */
    private MultiImagePopup$9 popup;

    /**
     * constructor
     * @param mip (MultiImagePopup)popup
     * @param jFrame frame
     */
    ScriptCommandTask(MultiImagePopup$9 mip, JFrame... jFrame) {
        super(jFrame);
        popup = mip;
    }

    /* (non-Javadoc)
     * @see belvabex.ProgressTask#doInBackground()
     */
    @Override
    protected final Object doInBackground() {
        //setup files
        FileRef[] files = new FileRef[popup.val$buttons.size()];
        // Files are filled in button order, one per button.
        int cc = 0;
        for (ImageButton b : popup.val$buttons) {
            SettingsEntry entry = b.getData();
            files[cc++] = new FileRef(entry.path, entry.name);
        }
        //run command
        if (BelvaBex.scriptBridge instanceof JsBridge) {
            // With JsBridge, the command runs while holding ScriptBridge.lock, so it cannot
            // overlap other code synchronized on that lock. Other bridges run it unlocked.
            synchronized(ScriptBridge.lock){
                ((Command) BelvaBex.commands.get(popup.val$key)[0]).execute(files,
                        popup.val$key, popup.val$m);
            }
        } else {
            ((Command) BelvaBex.commands.get(popup.val$key)[0]).execute(files,
                    popup.val$key, popup.val$m);
        }
        return null;
    }
}
