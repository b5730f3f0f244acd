package belvabex;

/**
 * The image a single-image popup item acts on.
 */
final class RenderContext {
    /**
     * Set once, so an item always acts on the image it was built with.
     */
    final ImageRecord data;

    RenderContext(ImageRecord data) {
        this.data = data;
    }
}
