/*
 * Queued by ExifTreeTask.postResult so each record's tree insertion runs on the Event Dispatch
 * Thread.
 */
package belvabex;

final class NodeInsertTask implements Runnable {
    private Object object;
    private ExifTreeTask task;

    NodeInsertTask(final ExifTreeTask task, final Object object) {
        this.task = task;
        this.object = object;
    }

    @Override
    public final void run() {
        task.insertNode(object);
    }
}
