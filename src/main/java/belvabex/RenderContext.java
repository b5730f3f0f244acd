package belvabex;

/**
 * The image a single-image popup item acts on.
 */
final class RenderContext {
    final SettingsEntry data;

    RenderContext(SettingsEntry data) {
        this.data = data;
    }
}
