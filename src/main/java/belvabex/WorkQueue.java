/*
 * Blocking FIFO guarded by its own monitor: producers add items and wake waiting threads, and
 * take() blocks until an item arrives or the queue is stopped. Once stopped, every take throws
 * InterruptedException until clear() resets the flag.
 */
package belvabex;

import java.util.Collection;
import java.util.LinkedList;

public final class WorkQueue {
    private LinkedList items = new LinkedList();
    private Object poisonPill = new Object();
    private boolean stopped;

    public final synchronized void clear() {
        items.clear();
        stopped = false;
    }

    public final synchronized void add(Object o) {
        items.add(o);
        notifyAll();
    }

    public final synchronized void addAll(Collection c) {
        items.addAll(c);
        notifyAll();
    }

    /**
     * Moves only an item already queued, matched by equals; its first occurrence goes to the
     * front.
     */
    public final synchronized void moveToFront(Object o) {
        if (items.contains(o)) {
            items.remove(o);
            items.addFirst(o);
            notifyAll();
        }
    }

    public final synchronized Object take() throws InterruptedException {
        Object o;
        while (!stopped && items.size() == 0) {
            wait();
        }

        if (stopped) {
            throw new InterruptedException();
        }

        // check for termination poison pill
        if ((o = items.removeFirst()) == poisonPill) {
            stopped = true;
            throw new InterruptedException();
        }

        return o;
    }
}
