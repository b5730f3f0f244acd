package belvabex;

/**
 * The image a single-image popup's script command acts on, with the command's key and group.
 */
final class CommandContext {
    final ImageRecord data;
    final String key, group;

    /**
     * All three fields are final and set only here.
     */
    CommandContext(ImageRecord data, String key, String group) {
        this.data = data;
        this.key = key;
        this.group = group;
    }
}
