package belvabex;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;

/**
 * Shows the selected thumbnails' files full screen, one after another; the arrow keys step and
 * any other key or a click ends the show.
 */
final class SlideDialog implements Runnable {

    private final File[] files;

    /**
     * @param files the files to show
     * @param frame the owner; the show takes the screen of the main frame
     */
    SlideDialog(File[] files, JFrame frame) {
        this.files = files;
    }

    @Override
    public void run() {
        // The show takes the thumbnails of the given files, in the order they are shown.
        List<File> wanted = Arrays.asList(files);
        List<ImageButton> buttons = new ArrayList<ImageButton>();
        // Only selected thumbnails count, and they keep the selection's order; a listed file with
        // no selected thumbnail is left out.
        for (ImageButton button : ThumbnailPanel.getInstance().getSelectedButtons()) {
            // The contains test uses File.equals, so a file matches only when its path matches a
            // thumbnail's path as given.
            if (wanted.contains(button.getFile())) {
                buttons.add(button);
            }
        }
        // With no match nothing starts; otherwise the show opens on the first match.
        if (!buttons.isEmpty()) {
            ImageTree.getInstance().startSlideShow(ThumbnailPanel.getInstance().currentNode,
                    buttons.get(0).getData(), buttons, false);
        }
    }
}
