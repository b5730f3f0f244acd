/*
 * Action with no name that refreshes the shared ImagePanel instance when it runs. It keeps the
 * StartupTask passed to its constructor.
 */
package belvabex;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RefreshImageAction extends AbstractAction {
    final StartupTask startupTask;

    RefreshImageAction(StartupTask startupTask) {
        super();
        this.startupTask = startupTask;
    }

    public void actionPerformed(ActionEvent e) {
        ImagePanel.getInstance().refresh();
    }
}
