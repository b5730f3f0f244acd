package belvabex;

import javax.swing.tree.TreePath;

/**
 * Selects the source's node in the tree, which shows it as a selection does.
 */
final class ImageTreeTask implements Runnable {

    private FileRef source;

    ImageTreeTask(FileRef source) {
        this.source = source;
    }

    @Override
    public final void run() {
        TreePath path = new TreePath(source.node.getPath());
        ImageTree.getInstance().setSelectionPath(path);
        ImageTree.getInstance().scrollPathToVisible(path);
    }
}
