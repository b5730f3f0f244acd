package belvabex;

/**
 * The image a single-image popup item acts on.
 */
final class KeywordContext {
    final SettingsEntry data;

    KeywordContext(SettingsEntry data) {
        this.data = data;
    }
}
