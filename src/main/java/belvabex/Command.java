package belvabex;

/**
 * Acts on a group of entries, given a target root and a path inside it.
 */
public interface Command {

    void execute(FileEntry[] arrayToMove,
        String targetRootPath, String pathInTarget);
}
