/*
 * Carries a worker failure to the Event Dispatch Thread, where CatalogTreeTask.showError picks its
 * dialog.
 */
package belvabex;

final class CatalogErrorTask implements Runnable {
    private Throwable t;
    private CatalogTreeTask task;

    CatalogErrorTask(final CatalogTreeTask task, final Throwable t) {
        this.task = task;
        this.t = t;
    }

    @Override
    public final void run() {
        task.showError(t);
    }
}
