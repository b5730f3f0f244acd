/*
 * Repaints the slide-show panel when one exists, otherwise the main image panel.
 */
package belvabex;

final class RepaintTask implements Runnable {

    @Override
    public final void run() {
        if (ImageTree.getInstance().slideShowPanel != null) {
            ImageTree.getInstance().slideShowPanel.repaint();
        } else {
            ImagePanel.getInstance().repaint();
        }
    }
}
