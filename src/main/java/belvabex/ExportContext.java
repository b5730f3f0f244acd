package belvabex;

/**
 * The image a single-image popup item acts on.
 */
final class ExportContext {
    final SettingsEntry data;

    ExportContext(SettingsEntry data) {
        this.data = data;
    }
}
