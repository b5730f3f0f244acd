package belvabex;

/**
 * Acts on a group of files, given the command's label and group.
 */
public interface Command {

    void execute(FileRef[] files,
        String label, String group);
}
