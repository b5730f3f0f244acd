/*
 * Runs as a background thread that keeps a FILE table in step with the configured directory trees,
 * looping over them until stopped. Each pass walks every directory and sends files with an
 * accepted extension that are new, or whose stored modification time differs, to
 * DBAction.updateCatalog. It then lists every subdirectory and sends catalog rows whose file is
 * gone to the same call. Both walks share one lazily opened connection and its prepared queries;
 * while paused the connection is committed and dropped, so the next step reopens it. Other threads
 * drive it through pause, resumeMonitor and stopMonitor.
 */
package belvabex;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FileMonitor extends Thread {

    /**
     * Copied in the constructor, so later changes to the caller's list do not affect the scan.
     */
    private List<String> directories;
    private final Object pauseLock = new Object();
    private final Object idleLock = new Object();
    /**
     * paused is guarded by pauseLock and idle by idleLock; pause sets paused and then waits for
     * the monitor thread to set idle.
     */
    private boolean paused;
    private boolean idle;
    private Connection connection;
    private PreparedStatement modTimeQuery;
    private PreparedStatement fileNameQuery;
    /**
     * Volatile because stopMonitor and pause read or write it from other threads while the scan
     * checks it after each step.
     */
    private volatile boolean stopped;
    private List<String> extensions;
    /**
     * Reset at the start of each pass and set by any catalog update, so the status message appears
     * only for passes that changed something.
     */
    private boolean modified;
    private Statement statement;
    /**
     * Set after the first complete pass; from then on pauseIfRequested slows the scan.
     */
    private boolean initialScanDone;
    private int throttleCounter = 0;

    public FileMonitor(List<String> directories) {
        super("filemonitor");
        this.directories = new ArrayList<String>(directories);

        // Lowercased and trimmed, so a setting like "JPG, png" becomes the entries "jpg" and "png"
        // that match the lowercased file extensions.
        String[] exts = PhotoUtils.splitOn(BelvaBex.scanExtensions.toLowerCase(), ',');
        for (int i = 0; i < exts.length; i++) exts[i] = exts[i].trim();

        extensions = Arrays.asList(exts);
    }

    @Override
    public void run() {
        try {
            while (true) {
                modified = false;
                for (String curDir : directories) {
                    File dirFile = new File(curDir);

                    // listFiles returns null when the path is not a readable directory; indexFiles
                    // and collectSubdirectories both skip a null array.
                    File[] files = dirFile.listFiles();

                    indexFiles(files);
                    if (stopped) {
                        return;
                    }

                    // The root itself is listed first so rows for files directly inside it are
                    // also checked for deletion.
                    List<String> subdirectories = new ArrayList<String>();
                    subdirectories.add(curDir);
                    collectSubdirectories(files, subdirectories);
                    if (stopped) {
                        return;
                    }
                    removeDeletedFiles(subdirectories);
                    if (stopped) {
                        return;
                    }
                }
                if (modified) {
                    StatusBar.getInstance().showStatus("Catalog Modified", 0, false);
                }
                // A pause point at the end of every pass, also when the folders hold no files.
                pauseIfRequested();
                if (stopped) {
                    return;
                }
                // Leaving the loop through return still runs the finally block, which commits the
                // last work.
                initialScanDone = true;
            }
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(FileMonitor.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SQLException ex) {
            Logger.getLogger(FileMonitor.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            if (connection != null) {
                try {
                    // Commits the work done since the last pause before the reference is dropped.
                    statement.execute("commit");
                } catch (Exception ex1) {
                    ex1.printStackTrace();
                }
                connection = null;
            }
            // Marks the thread finished, however it ends, so later pause or stopMonitor calls
            // return at once instead of waiting on a dead thread, and wakes a pause() waiting.
            stopped = true;
            synchronized (idleLock) {
                idleLock.notifyAll();
            }
        }
    }

    private void removeDeletedFiles(List<String> subdirectories) throws ClassNotFoundException, SQLException {
        if (connection == null) {
            openConnection();
        }
        if (connection != null) {
            for (String curDirPath : subdirectories) {

                // Directories are stored with forward slashes, so C:\pics is looked up as C:/pics.
                String dbDirPath = curDirPath.replace("\\", "/");
                ResultSet rs = null;
                try {
                    fileNameQuery.setString(1, dbDirPath);
                    rs = fileNameQuery.executeQuery();
                    while (rs.next()) {
                        String filename = rs.getString("FILENAME");
                        File file = new File(curDirPath, filename);
                        // A row whose file fails this check is handed to updateCatalog with that
                        // file, and the pass is flagged as modified.
                        boolean exists = DBAction.isCanonicalFile(new File(curDirPath, filename));
                        if (!exists) {
                            modified = true;
                            DBAction.updateCatalog(connection, file, null);
                        }
                        pauseIfRequested();

                        if (stopped) {
                            return;
                        }

                        // The connection was released while paused; start over with a fresh one
                        if (connection == null) {
                            // The open result set belongs to the dropped connection, so its
                            // remaining rows cannot be read. The recursive call reopens at its top
                            // and rechecks every listed directory from the first, including rows
                            // already handled.
                            removeDeletedFiles(subdirectories);
                            return;
                        }

                    }
                } catch (Exception ex) {
                    Logger.getLogger(FileMonitor.class.getName()).log(Level.SEVERE, null, ex);
                } finally {
                    if (rs != null) {
                        rs.close();
            
                    }
                }
            }
        }
    }

    /**
     * Opens the connection used by both walks, makes sure the schema exists, and prepares the two
     * lookups keyed by directory, plus file name for the modification time. It must run before any
     * query, so callers check connection for null first.
     */
    private void openConnection() throws ClassNotFoundException, SQLException {
        connection = BelvaBex.getConnection();
        statement = connection.createStatement();
        DBAction.createSchema(connection, false, statement);
        modTimeQuery = connection.prepareStatement("SELECT MODTIME FROM FILE WHERE DIRECTORY = ? AND FILENAME = ?");
        fileNameQuery = connection.prepareStatement("SELECT FILENAME FROM FILE WHERE DIRECTORY = ?");
    }

    /**
     * Appends the absolute path of every directory below the given entries, depth first, including
     * those whose names start with a dot, which indexFiles does not descend into.
     */
    private void collectSubdirectories(File[] files, List<String> subdirectories) {
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    subdirectories.add(f.getAbsolutePath());
                    collectSubdirectories(f.listFiles(), subdirectories);
                }
            }
        }
    }

    private void indexFiles(File[] files) throws ClassNotFoundException, SQLException {
        if (files != null) {

            if (connection == null) {
                openConnection();
            }

            if (connection != null) {

                for (File f : files) {
                    // A directory whose name starts with a dot is not descended into; it falls to
                    // the extension test like a file.
                    if (f.isDirectory() && !f.getName().startsWith(".")) {
                        indexFiles(f.listFiles());
                    } else {
                        String ext = null;
                        String fileName = f.getName();

                        // The extension is the lowercased text after the last dot, so "IMG.1.JPG"
                        // gives "jpg"; a name without a dot gives null, which matches only through
                        // "*".
                        int pos = fileName.lastIndexOf('.');
                        if (pos != -1) {
                            ext = fileName.substring(pos + 1).toLowerCase();
                        }
                        // A "*" entry accepts every file; with an empty list, only extensions that
                        // appear in BelvaBex.knownFileTags in upper case are accepted.
                        if (extensions.contains(ext) || extensions.contains("*") ||
                                (extensions.size() == 0 && ext != null && BelvaBex.knownFileTags.contains(ext.toUpperCase()))) {
                            String fullPath = f.getParentFile().getAbsolutePath().replace("\\", "/");
                            ResultSet rs = null;
                            try {
                                modTimeQuery.setString(1, fullPath);
                                modTimeQuery.setString(2, fileName);
                                rs = modTimeQuery.executeQuery();
                                // No row means the file is new to the catalog, and a row with a
                                // different time means it changed since it was stored; equal times
                                // leave it alone.
                                if (rs.next()) {
                                    long modTime = rs.getLong("MODTIME");
                                    if (modTime != f.lastModified()) {
                                        try {
                                            modified = true;
                                            DBAction.updateCatalog(connection, f, null);
                                        } catch (IOException ex) {
                                            Logger.getLogger(FileMonitor.class.getName()).log(Level.SEVERE, null, ex);
                                        } catch (ClassNotFoundException ex) {
                                            Logger.getLogger(FileMonitor.class.getName()).log(Level.SEVERE, null, ex);
                                        }
                                    }
                                } else {
                                    try {
                                        modified = true;
                                        DBAction.updateCatalog(connection, f, null);
                                    } catch (IOException ex) {
                                        Logger.getLogger(FileMonitor.class.getName()).log(Level.SEVERE, null, ex);
                                    } catch (ClassNotFoundException ex) {
                                        Logger.getLogger(FileMonitor.class.getName()).log(Level.SEVERE, null, ex);
                                    }
                                }
                            } catch (SQLException ex) {
                            } finally {
                                if (rs != null) {
                                    rs.close();
                                }
                            }
                        }
                    }

                    // Gives a pause point after every entry, directories included, so pause()
                    // waits at most for one entry's work.
                    pauseIfRequested();

                    if (stopped) {
                        return;
                    }
                }
            }
        }
    }

    /*
     * Throttles the scan after the first pass and blocks while paused,
     * committing and releasing the connection first.
     */
    private void pauseIfRequested() {
        // Example: after the first pass every 50th call sleeps 10 ms, and the counter goes back to
        // 0 so it cannot grow without bound.
        if (initialScanDone) {
            if (++throttleCounter % 50 == 0) {
                throttleCounter = 0;
                try {
                    Thread.sleep(10);
                } catch (InterruptedException interruptedException) {
                }
            }
        }
        synchronized (pauseLock) {
            // The loop rechecks paused after each wake-up, so a stray notify or a swallowed
            // interrupt keeps the thread waiting until resumeMonitor clears it.
            while (paused) {
                try {
                    if (connection != null) {
                        try {
                            statement.execute("commit");
                        } catch (Exception ex1) {
                            Logger.getLogger(FileMonitor.class.getName()).log(Level.SEVERE, null, ex1);
                        }
                        // Dropping the connection lets other code use the database while paused;
                        // indexFiles and removeDeletedFiles reopen it on their next step.
                        connection = null;
                    }
                    synchronized (idleLock) {
                        // Set under idleLock before notifying, so a pause() that starts waiting
                        // later still sees the flag.
                        idle = true;
                        idleLock.notifyAll();
                    }
                    pauseLock.wait();
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Blocks the caller until the monitor is parked at a pause point with its work committed, or
     * has finished; returns at once if already stopped.
     */
    public final void pause() {
        if (stopped) {
            return;
        }
        synchronized (pauseLock) {
            paused = true;
        }

        synchronized (idleLock) {
            try {
                // Blocks until the monitor thread reaches its pause point or ends; the flag keeps
                // a wake-up that came before this wait.
                while (!idle && !stopped) {
                    idleLock.wait();
                }
            } catch (InterruptedException ex) {
                Logger.getLogger(FileMonitor.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
    /*
     * Resume the thread
     */

    public final void resumeMonitor() {
        synchronized (idleLock) {
            // Cleared first so the next pause() waits for a new pause point instead of seeing the
            // old idle flag.
            idle = false;
        }
        synchronized (pauseLock) {
            paused = false;
            // A single notify is enough because only the monitor thread waits on pauseLock.
            pauseLock.notify();
        }
    }
    /*
     * Stop the thread
     */

    public final void stopMonitor() {
        if (stopped) {
            return;
        }
        // Set before waking the thread, so when pauseIfRequested returns the scan sees stopped and
        // run returns.
        stopped = true;
        /*
         * Wake up the thread if it is waiting ...
         * allows it to finish.
         */
        if (paused) {
            resumeMonitor();
        }
        try {
            // Waits for run to end, including its final commit.
            join();
        } catch (InterruptedException ex) {
            Logger.getLogger(FileMonitor.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
