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
    private ImageTree.RootPopup.CommandAction popup;

    RunCommandTask( ImageTree.RootPopup.CommandAction popup,
        JFrame... newDisabled )
    {
        super( newDisabled );

        this.popup = popup;
    }

    @Override
    protected final Object doInBackground() throws UserCancelException
    {
        ArrayList<SN> files = new ArrayList<SN>();

        // Collection takes this task, so it can be cancelled through the task.
        ImageTree.collectFiles( this.popup.outer.rootNode, this, files );

        // with the JsBridge engine the command runs while holding the
        // script lock

        if ( BelvaBex.scriptHost instanceof JsBridge )
        {
            // With the JsBridge engine the command runs while holding ScriptBridge.lock, so it
            // does not interleave with other holders of that lock.
            synchronized ( ScriptBridge.lock )
            {
                // pair[0] must be the Command registered under this key.
                Object[] pair =
                BelvaBex.commands.get( this.popup.key );

                ((Command) pair[0]).execute(
                    (SN[]) files.toArray( new SN[files.size()] ),
                    this.popup.key, this.popup.m );
            }
        }
        else
        {
            Object[] pair =
            BelvaBex.commands.get( this.popup.key );

            ((Command) pair[0]).execute(
                (SN[]) files.toArray( new SN[files.size()] ),
                this.popup.key, this.popup.m );
        }

        return null;
    }
}
