package belvabex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener that refreshes the folder of an image folder browser panel
 */
final class BrowserRefreshListener implements ActionListener {

    private ImageFolderBrowserPanel panel;

    /**
     * Constructor
     *
     * @param panel image folder browser panel
     */
    BrowserRefreshListener(final ImageFolderBrowserPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(final ActionEvent event) {
        // Always refreshes the panel given at construction, whatever the event source.
        ImageFolderBrowserPanel.refreshFolder(panel);
    }
}
