/*
 * Menu item labelled with a recent settings path. Choosing it starts an ImportRecentSettingsTask
 * that receives this action and, with it, the path.
 */
package belvabex;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

class ImportRecentAction extends AbstractAction {

    String path;

    public ImportRecentAction(String path) {
        super(path);
        this.path = path;
    }

    public void actionPerformed(ActionEvent e) {
        new ImportRecentSettingsTask(this, new JFrame[]{BelvaBex.mainFrame}, this).start();
    }
}
