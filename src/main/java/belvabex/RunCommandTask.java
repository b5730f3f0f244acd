package belvabex;

import java.util.ArrayList;

import javax.swing.JFrame;

import lorbefen.UserCancelException;

/**
 * Runs a registered command over every file under the popup's root node.
 */
final class RunCommandTask
extends ProgressTask
{
    private ImageTree.RootPopup.CommandAction action;

    RunCommandTask( ImageTree.RootPopup.CommandAction action,
        JFrame... frames )
    {
        super( frames );

        this.action = action;
    }

    @Override
    protected final Object doInBackground() throws UserCancelException
    {
        ArrayList<FileRef> files = new ArrayList<FileRef>();

        // Collection takes this task, so it can be cancelled through the task.
        ImageTree.collectFiles( this.action.popup.rootNode, this, files );

        // with the GraalHost engine the command runs while holding the
        // script lock

        if ( BelvaBex.scriptHost instanceof GraalHost )
        {
            // With the GraalHost engine the command runs while holding ScriptBridge.lock, so it
            // does not interleave with other holders of that lock.
            synchronized ( ScriptBridge.lock )
            {
                // pair[0] must be the Command registered under this key.
                Object[] pair =
                BelvaBex.commands.get( this.action.key );

                ((Command) pair[0]).execute(
                    files.toArray( new FileRef[files.size()] ),
                    this.action.key, this.action.group );
            }
        }
        else
        {
            Object[] pair =
            BelvaBex.commands.get( this.action.key );

            ((Command) pair[0]).execute(
                files.toArray( new FileRef[files.size()] ),
                this.action.key, this.action.group );
        }

        return null;
    }
}
