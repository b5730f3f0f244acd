package belvabex;

/**
 * How a filter compares a tag's value with its own. The names are stored in saved filters and
 * custom tags, so they must not change.
 */
public enum FilterCondition {
    CONTAINS("contains"),
    DOESNT_CONTAIN("doesn't contain"),
    IS("is"),
    ISNT("isn't"),
    STARTS_WITH("starts with"),
    ENDS_WITH("ends with"),
    JAVASCRIPT("JavaScript");

    private final String label;

    FilterCondition(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
