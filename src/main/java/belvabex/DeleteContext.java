package belvabex;

/**
 * The image a single-image popup item acts on.
 */
final class DeleteContext {
    final SettingsEntry data;

    DeleteContext(SettingsEntry data) {
        this.data = data;
    }
}
