package belvabex;

/**
 * PaneMouseListener's Copy Value: copies the tag's value as the user tabs' Copy Value does.
 */
class CopyValueAction extends CopyTagValueAction {
	CopyValueAction(PaneMouseListener paneMouseListener, String label, String item) {
		// A null listener is passed up; the inherited copy never reads it.
		super(null, label, item);
	}
}
