/*
 * Converts the tree's nodes in preorder to a node array and hands it back through the caller's
 * one-element result array.
 */
package belvabex;

import java.util.Enumeration;

final class EnumerationTask implements Runnable {

    private Object[] result;

    EnumerationTask(Object[] result) {
        this.result = result;
    }

    @Override
    public final void run() {
        Enumeration nodes = ImageTree.preorderNodes();
        result[0] = JSInterface.toNodeArray(nodes);
    }
}
