package belvabex;

/**
 * The image a single-image popup item acts on.
 */
final class KeywordContext {
    final ImageRecord data;

    /**
     * Stores the given record; the final field cannot be reassigned later.
     */
    KeywordContext(ImageRecord data) {
        this.data = data;
    }
}
