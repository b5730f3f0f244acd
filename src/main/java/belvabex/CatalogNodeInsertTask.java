package belvabex;

/**
 * Carries one catalog entry to the EDT, where insertNode must run.
 */
final class CatalogNodeInsertTask implements Runnable {
    private ImageRecord entry;
    private CatalogTreeTask task;

    /**
     * One task per entry; the entry is fixed here and read later, on the EDT.
     */
    CatalogNodeInsertTask(final CatalogTreeTask task, final ImageRecord entry) {
        this.task = task;
        this.entry = entry;
    }

    @Override
    public final void run() {
        task.insertNode(entry);
    }
}
