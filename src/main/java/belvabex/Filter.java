/*
 * Serializable filter: a tag string that may list several tags, a condition, a value, and flags
 * for match-all and for chaining to the previous filter.
 */
package belvabex;

import java.io.Serializable;

public class Filter implements Serializable {

    private static final long serialVersionUID = 1L;

    public String tag; // May be comma separated list.
    private String[] tags;
    public FilterCondition fc;
    public String value;
    public boolean matchAll;
    public boolean andWithPrevFilter;

    public Object jsKey;

    public Filter(String t, FilterCondition f, String v) {
        tag = t;
        fc = f;
        value = v;
        tags = PhotoUtils.splitOn(t, ',');
    }

    /**
     * Splits tag on demand whenever tags is null; otherwise returns the array split in the
     * constructor.
     */
    public final String[] getTags() {
        if(tags == null) {
            tags = PhotoUtils.splitOn(tag, ',');
        }
        return tags;
    }
    
    @Override
    public String toString() {
        return tag + " " + fc + " " + value;
    }
}
