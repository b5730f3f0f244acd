/*
 * Worker thread that takes ImageButtons from the panel's thumbQueue and loads a thumbnail for each
 * one without an icon, skipping the load while the panel reports low memory. The loader created
 * with index 0 also samples heap use and asks the panel to clear its cache when use runs high.
 */
package belvabex;

final class ThumbnailLoader 
      extends Thread {
    private volatile boolean running;
    private int index;
    private ThumbnailPanel panel;

    public ThumbnailLoader(ThumbnailPanel tp, 
            String name, int n) {
        super(name);
        panel = tp;
        index = n;
    }

    @Override
    public final void start() {
        // running is set before the thread starts, so a halt() right after start() is not
        // overwritten by the new thread; halt is noticed only once take() returns.
        running = true;
        super.start();
    }

    public final void halt() {
        running = false;
    }

    @Override
    public final void run() {
        ImageButton button;
        int counter = 0;

        while (running) {
            try {
                button = (ImageButton) 
                    panel.thumbQueue.take();

                if (button.getIcon() == null) {
                    if (!panel.lowMem) {
                        panel.loadThumbnail(button);
                    }
                    panel.scrollPane.getViewport().
                        removeChangeListener(button);
                }

                if (index == 0) {
                    // check free memory every 10
                    // iterations
                    if ((counter++ % 10) == 0) {
                        Runtime rt = Runtime.getRuntime();
                        long memAvailable = rt.maxMemory();
                        long usedMemory = 
                            rt.totalMemory() - rt.freeMemory();
                        double ratio =
                            (double) usedMemory / 
                                (double) memAvailable;

                        // Used heap against maximum heap: 430 MB used of 512 MB gives 0.84, which
                        // clears the cache.
                        if (ratio > 0.83) {
                            panel.clearCache();
                            StatusBar.getInstance().showStatus("Low Memory",
                                    30000, false);
                        }
                    }
                }
            } catch (InterruptedException e) {
                // An interrupted take ends the loop and with it the thread.
                running = false;
            }
        }
    }
}
