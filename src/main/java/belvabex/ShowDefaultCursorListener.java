/*
 * ActionListener that, each time it fires, passes its stored panel to
 * ImageFolderBrowserPanel.showDefaultCursor.
 */
package belvabex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ShowDefaultCursorListener implements ActionListener {

    private ImageFolderBrowserPanel panel;

    ShowDefaultCursorListener(ImageFolderBrowserPanel panel) {
        this.panel = panel;
    }

    public final void actionPerformed(ActionEvent e) {
        ImageFolderBrowserPanel.showDefaultCursor(panel);
    }
}
