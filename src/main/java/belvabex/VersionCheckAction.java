/*
 * Action that starts an UpdateCheckTask on the main frame each time it is chosen.
 */
package belvabex;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class VersionCheckAction extends AbstractAction
    {
    public VersionCheckAction()
        {
        super("Check For Updates");
        }

    public void actionPerformed(ActionEvent e)
        {
        new UpdateCheckTask(BelvaBex.mainFrame).start();
        }
    }
