/*
 * ActionListener that, each time it fires, passes its stored panel to
 * ImageFolderBrowserPanel.showHandCursor.
 */
package belvabex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ShowHandCursorListener implements ActionListener {

    private ImageFolderBrowserPanel panel;

    ShowHandCursorListener(ImageFolderBrowserPanel panel) {
        this.panel = panel;
    }

    public final void actionPerformed(ActionEvent e) {
        ImageFolderBrowserPanel.showHandCursor(panel);
    }
}
