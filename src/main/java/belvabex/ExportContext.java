package belvabex;

/**
 * The image a single-image popup item acts on.
 */
final class ExportContext {
    final ImageRecord data;

    /**
     * data is final and set only here.
     */
    ExportContext(ImageRecord data) {
        this.data = data;
    }
}
