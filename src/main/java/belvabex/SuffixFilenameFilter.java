/*
 * Filename filter for directory listings that accepts an entry only when its name ends with the
 * suffix, matched case-sensitively.
 */
package belvabex;

import java.io.File;
import java.io.FilenameFilter;

final class SuffixFilenameFilter implements FilenameFilter {
    private String suffix;

    SuffixFilenameFilter(String suffix) {
        this.suffix = suffix;
    }

    public final boolean accept(File dir, String name) {
        return name.endsWith(this.suffix);
    }
}
