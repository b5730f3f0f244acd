package belvabex;

/**
 * Asks the tree to choose a destination for the source's target.
 */
final class ImageTreeTask implements Runnable {

    private SN source;

    ImageTreeTask(SN source) {
        this.source = source;
    }

    @Override
    public final void run() {
        ImageTree.chooseDestination(source.target);
    }
}
