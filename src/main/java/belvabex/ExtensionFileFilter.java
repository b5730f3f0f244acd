/*
 * File-chooser filter that shows a file when its name ends with the given extension, matched
 * case-sensitively.
 */
package belvabex;

import java.io.File;

import javax.swing.filechooser.FileFilter;

final class ExtensionFileFilter extends FileFilter {
    private String extension;
    private String description;

    ExtensionFileFilter(String extension, String description) {
        this.extension = extension;
        this.description = description;
    }

    public final boolean accept(File file) {
        // Directories always pass so the user can still navigate into them.
        return file.isDirectory() || file.getName().endsWith(this.extension);
    }

    public final String getDescription() {
        return this.description;
    }
}
