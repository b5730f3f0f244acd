package belvabex;

import java.util.List;

import javax.swing.JFrame;

/**
 * runs a script command
 */
final class ScriptCommandTask extends ProgressTask {
    /** selected image buttons */
    private List<ImageButton> buttons;
    /** command name and its group */
    private String key, group;

    /**
     * constructor
     * @param list selected image buttons
     * @param key command name
     * @param group command group
     * @param jFrame frame
     */
    ScriptCommandTask(List<ImageButton> list, String key, String group, JFrame... jFrame) {
        super(jFrame);
        buttons = list;
        this.key = key;
        this.group = group;
    }

    /* (non-Javadoc)
     * @see belvabex.ProgressTask#doInBackground()
     */
    @Override
    protected final Object doInBackground() {
        //setup files
        FileRef[] files = new FileRef[buttons.size()];
        // Files are filled in button order, one per button.
        int i = 0;
        for (ImageButton b : buttons) {
            ImageRecord entry = b.getData();
            files[i++] = new FileRef(entry.path, entry.name);
        }
        //run command
        if (BelvaBex.scriptHost instanceof GraalHost) {
            // With GraalHost, the command runs while holding ScriptBridge.lock, so it cannot
            // overlap other code synchronized on that lock. Other bridges run it unlocked.
            synchronized(ScriptBridge.lock){
                ((Command) BelvaBex.commands.get(key)[0]).execute(files,
                        key, group);
            }
        } else {
            ((Command) BelvaBex.commands.get(key)[0]).execute(files,
                    key, group);
        }
        return null;
    }
}
