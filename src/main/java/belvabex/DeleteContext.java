package belvabex;

/**
 * The image a single-image popup item acts on.
 */
final class DeleteContext {
    final ImageRecord data;

    /**
     * data is final and set only here.
     */
    DeleteContext(ImageRecord data) {
        this.data = data;
    }
}
