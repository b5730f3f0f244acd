package belvabex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener that adds a chosen folder to an image folder browser panel
 */
final class AddFolderListener implements ActionListener {

    /**
     * addFolder is static and takes the panel as an argument, so this reference is the only link
     * to it.
     */
    private ImageFolderBrowserPanel panel;

    /**
     * Constructor
     *
     * @param panel image folder browser panel
     */
    AddFolderListener(final ImageFolderBrowserPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(final ActionEvent event) {
        // Always adds to the panel given at construction, whatever the event source.
        ImageFolderBrowserPanel.addFolder(panel);
    }
}
