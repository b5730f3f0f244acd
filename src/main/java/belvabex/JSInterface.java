package belvabex;

import java.awt.EventQueue;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.script.ScriptException;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

import org.jfree.io.IOUtils;
import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.XZInputStream;
import org.tukaani.xz.XZOutputStream;

/**
 * Static entry points for scripts. Work that touches Swing is either queued on the event thread or
 * waited for there.
 */
public class JSInterface {

    /**
     * One map for the life of the class. getMap hands out this same instance, so every script
     * reads and writes the same entries.
     */
    private static HashMap<String, Object> bindings;

    static {
        bindings = new HashMap<String, Object>();
    }

    public static void showMessage(String str) {
        // Queued rather than shown inline, so the calling script thread never blocks on the modal
        // dialog.
        EventQueue.invokeLater(new MessageDialogTask(str));
    }

    /**
     * Executes a request on the swing event thread and calls back when it's complete. Useful for showing a request to
     * the user that does not need to be executed synchronously.
     *
     * @param str      title of the dialog
     * @param callback implementation of callback
     */
    public static void requestCallback(String str, RequestCallback callback) {
        EventQueue.invokeLater(new InputDialogCallbackTask(str, callback));
    }

    public static void swingRequest(JComponent component, RequestCallback callback) {
        EventQueue.invokeLater(new ConfirmDialogTask(component, callback));
    }

    /**
     * Blocks the caller until the user answers. A cancelled dialog gives null.
     */
    public static String request(String label) throws InterruptedException, InvocationTargetException {
        String[] answer = new String[1];
        // invokeAndWait cannot be called from the dispatch thread, so on the EDT the dialog is
        // shown directly.
        if (EventQueue.isDispatchThread()) {
            return JOptionPane.showInputDialog(BelvaBex.mainFrame, label, "JavaScript Request",
                    JOptionPane.QUESTION_MESSAGE);
        } else {
            // The task is given the answer array, and the answer is read from answer[0] once
            // invokeAndWait returns.
            EventQueue.invokeAndWait(new InputDialogTask(answer, label));
            return answer[0];
        }
    }


    /**
     * Unified map for storing data from JS.
     *
     * @return an object used to store user objects.
     */
    public static HashMap<String, Object> getMap() {
        return bindings;
    }


    public static void buildTree(final boolean useCatalog, Runnable onFinish) {
        // Ignored while another task runs or a scan is in progress, and onFinish is not run in
        // that case.
        if (BelvaBex.isWorkerRunning() || BelvaBex.scanning) {
            return;
        }
        if (useCatalog) {
            BelvaBex.runWithTasks(onFinish, true);
        } else {
            BelvaBex.runWithProgress(onFinish, true);
        }
    }

    /**
     * Selects the corresponding node in the tree.
     *
     * @param ref the node to select
     */
    public static void selectNode(FileRef ref) {
        EventQueue.invokeLater(new ImageTreeTask(ref));
    }

    public static void clearConsole() {
        if (BelvaBex.consolePanel != null) {
            BelvaBex.consolePanel.clear();
        }
    }

    /**
     * Obtains references to all the nodes currently in the tree. When called off the swing EDT, the nodes are
     * collected on the EDT and this method waits for them.
     */
    public static Object getNodes()
            throws InterruptedException, InvocationTargetException {
        Object[] nodes = new Object[1];
        // Same EDT rule as request: nodes[0] is filled either here or by the task before
        // invokeAndWait returns.
        if (EventQueue.isDispatchThread()) {
            nodes[0] = JSInterface.toNodeArray(ImageTree.preorderNodes());
        } else {
            EventQueue.invokeAndWait(new EnumerationTask(nodes));
        }
        return nodes[0];
    }

    /**
     * Writes one packed ARGB int per pixel in row-major order at int index w*j+i, using the
     * buffer's byte order. For a 3x2 image, pixel (2,1) lands at int 5, bytes 20-23. The buffer
     * needs w*h*4 bytes from its position. Absolute puts leave its position unchanged.
     */
    public static void loadPixelData(ByteBuffer buffer, BufferedImage image) {
        int w = image.getWidth(), h = image.getHeight();
        IntBuffer iBuffer = buffer.asIntBuffer();
        for (int i = 0; i < w; i++) {
            for (int j = 0; j < h; j++) {
                iBuffer.put(w * j + i, image.getRGB(i, j));
            }
        }
    }


    /**
     * Every element must be a DefaultMutableTreeNode, or the cast throws. The wrappers keep the
     * enumeration's order, which is preorder when called from getNodes.
     */
    static FileRef[] toNodeArray(Enumeration e) {
        List<FileRef> refs = new ArrayList<FileRef>();
        while (e.hasMoreElements()) {
            DefaultMutableTreeNode nextNode = (DefaultMutableTreeNode) e.nextElement();
            refs.add(new FileRef(nextNode));
        }
        return refs.toArray(new FileRef[refs.size()]);
    }


    /**
     * Allows JavaScript to execute an arbitrary task in the background, followed by a completion task.
     *
     * @param job  task to execute in a background thread.
     * @param done completion task to execute after the job finishes.
     */
    public static void background(Runnable job, Runnable done) {
        new RunnableWorker(new JFrame[]{BelvaBex.mainFrame}, job, done).start();
    }

    /**
     * Sets the file extensions to search for when scanning directories to build the tree.
     *
     * @param ext file extensions; null or blank resets them to an empty string.
     */
    public static void setExtensions(String ext) {
        // Null and whitespace-only values become ""; anything else is stored exactly as given,
        // surrounding spaces included.
        if (ext == null || ext.trim().length() == 0) {
            ext = "";
        }
        BelvaBex.scanExtensions = ext;
    }


    public static void setPainter(Painter p, String name) {
        ImagePanel.getInstance().setPainter(p);
        // The last argument tells the script whether the painter was cleared.
        BelvaBex.scriptHost.callFunction("onPainterChanged", name, p == null);
    }

    public static String getTagValue(String tag){
        return ExifPane.getInstance().getTagValue(tag);
    }

    public static String[] getExifData(String filePath, String fileName) {
        List<String> data;
        try {
            data = PhotoUtils.readMetadataLines(new File(filePath, fileName));
            ExifPane.getInstance();
            data = ExifPane.appendComputedTags(data);
        } catch (IOException io) {
            // A read failure gives null rather than an empty array, so callers must check for it.
            return null;
        }
        return data.toArray(new String[data.size()]);
    }

    public static void repaintImage() {
        EventQueue.invokeLater(new RepaintTask());
    }

    public static Painter getPainter() {
        return ImagePanel.getInstance().getPainter();
    }

    public static void setThumbnailPainter(Painter p) {
        ThumbnailPanel.getInstance().setPainter(p);
    }

    public static void setPreviewPainter(Painter p) {
        ThumbnailPanel.getInstance().setPreviewPainter(p);
    }

    public static void addCommand(String name, Command cmd, String help) {
        BelvaBex.registerCommand(name, cmd, help);
    }

    public static void addUserCommand(String name, UserCommand cmd, String help) {
        // "help" in any letter case registers the command in the Plugins menu; any other value
        // names its User menu folder.
        if (help.equalsIgnoreCase("help")) {
            BelvaBex.addPluginCommand(name, cmd);
        } else {
            BelvaBex.addUserCommand(name, cmd, help);
        }
    }

    /**
     * Returns null, after logging, when the command throws IOException.
     */
    public static String[] execExifTool(String... args) {
        String[] data = null;
        try {
            data = PhotoUtils.runCommand(args).response;
        } catch (IOException ex) {
            Logger.getLogger(JSInterface.class.getName()).log(Level.SEVERE, null, ex);
        }
        return data;
    }


    /**
     * Returns null, after logging, when execAndCollect throws IOException.
     */
    public static ProcessResult execCommand(String directory, String... args) {
        ProcessResult r = null;
        try {
            if (directory != null) {
                File dir = new File(directory);
                if (dir.exists() && dir.isDirectory()) {
                    //nothing at the moment...
                }
            }
            r = PhotoUtils.execAndCollect(args);
        } catch (IOException ex) {
            Logger.getLogger(JSInterface.class.getName()).log(Level.SEVERE, null, ex);
        }
        return r;
    }

    /**
     * Sets the scaled image shown on the panel. The geometry of the visible image can be fetched using
     * getPanelImageProps.
     *
     * @param image the image to show on the panel
     * @see #getPanelImageProps()
     */
    public static void setPanelImage(BufferedImage image) {
        ImagePanel.getInstance().setScaledImage(image);
    }

    public static BufferedImage getPanelImage() {
        return ImagePanel.getInstance().getScaledImageCopy();
    }

    /**
     * Retrieves the visible image geometry.
     */
    public static Map getPanelImageProps() {
        return ImagePanel.getInstance().getVisibleImageInfo();
    }


    /**
     * Writes d/file.xz next to the source with default LZMA2 options and replaces any existing
     * .xz. Closing the XZ stream finishes the archive. Returns false on IOException.
     */
    public static boolean xzCompress(String d, String file) {
        try (FileInputStream fis = new FileInputStream(d + File.separator + file);
                XZOutputStream zos = new XZOutputStream(new FileOutputStream(new File(d + File.separator + file + ".xz")),
                        new LZMA2Options())) {
            IOUtils.getInstance().copyStreams(fis, zos, 1024 * 4);
        } catch (IOException ex) {
            Logger.getLogger(JSInterface.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
        return true;
    }

    /**
     * Only names ending in ".xz" are accepted, and "a.jpg.xz" becomes "a.jpg" in the same
     * directory. An existing target is never overwritten; that case returns false.
     */
    public static boolean xzDecompress(String d, String file) {
        if (!file.endsWith(".xz")) {
            return false;
        }
        try {
            String newFile = file.substring(0, file.length() - 3);
            File out = new File(d + File.separator + newFile);
            if (!out.exists()) {
                try (XZInputStream xzis = new XZInputStream(new FileInputStream(new File(d, file)));
                        FileOutputStream fos = new FileOutputStream(out)) {
                    IOUtils.getInstance().copyStreams(xzis, fos, 4096);
                }
            } else {
                return false;
            }
        } catch (IOException ex) {
            Logger.getLogger(JSInterface.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
        return true;
    }

    public static void setScanDirs(boolean recursive, String... dirString) {
        // Missing paths and non-directories are silently dropped. If none remain, the previous
        // scan directories are kept, but the recursive flag is always updated.
        ArrayList<File> dirs = new ArrayList<File>();
        for (String s : dirString) {
            File f = new File(s);
            if (f.exists() && f.isDirectory()) {
                dirs.add(f);
            }
        }
        if (dirs.size() > 0) {
            BelvaBex.setImageFolders(dirs);
        }
        BelvaBex.searchSubFolders = recursive;
    }

    /**
     * Copies all the nodes referenced by fileRef into the destination directory.
     *
     * @param fileRef the node to copy
     * @param destDir the destination directory
     * @return false if busy or the copy failed, otherwise true
     */
    public static boolean copyTree(FileRef fileRef, String destDir) {
        if (BelvaBex.isWorkerRunning() || BelvaBex.scanning) {
            return false;
        }
        File dir = new File(destDir);
        if (dir.exists() && dir.isDirectory()) {
            try {
                ImageTree.exportNodes(fileRef.node, dir, null, false, false, false);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    public static void importCatalog() {
        if (BelvaBex.isWorkerRunning() || BelvaBex.scanning) {
            return;
        }
        DBAction.buildCatalog(false, false);
    }

    public static boolean refreshFile(String directory, String file) {
        if (BelvaBex.isWorkerRunning() || BelvaBex.scanning) {
            return false;
        }
        File f = new File(directory, file);
        try {
            // The background scan is paused around the catalog update. Any exception from this
            // block makes the method return false.
            BelvaBex.pauseBackgroundScan();
            DBAction.updateCatalog(null, f, null);
            return true;
        } catch (Exception exception) {
            return false;
        } finally {
            BelvaBex.resumeBackgroundScan();
        }
    }

    public static String elapsedTime(Date start, Date end) {
        return PhotoUtils.describeElapsed(start, end);
    }

    public static void registerCallback(String name, Object callback) {
        BelvaBex.scriptHost.addCallback(name, callback);
    }

    /**
     * Registers a Callback under the given name.
     *
     * @param name     name of the callback
     * @param callback the callback to register
     */
    public static void registerGraalCallback(String name, Callback callback) {
        BelvaBex.scriptHost.addCallback(name, callback);
    }


    /**
     * Matches by reference identity on the key returned by addTreeFilter, and only among
     * one-filter groups. At most the first match is removed; an unknown key does nothing.
     */
    public static void removeTreeFilter(Object filterKey) {
        boolean contains = false;
        int index = 0;
        for (ArrayList<Filter> fl : BelvaBex.extraFilters) {
            if (fl.size() == 1 && fl.get(0).jsKey == filterKey) {
                contains = true;
                break;
            }
            index++;
        }
        if (contains) {
            BelvaBex.extraFilters.remove(index);
        }
    }

    /**
     * Adds a JavaScript filter to the list of active filters.
     *
     * @param name   filter attribute
     * @param script JavaScript expression
     * @return the key of the added filter, which can be passed to removeTreeFilter
     */
    public static Object addTreeFilter(String name, String script) {
        // Each script filter gets its own one-element group, which is the shape removeTreeFilter
        // searches for.
        ArrayList<Filter> filters = new ArrayList<Filter>();
        Filter f = new Filter(name, FilterCondition.JAVASCRIPT, script);
        // A fresh Object serves only as an identity token for later removal.
        f.jsKey = new Object();
        f.andWithPrevFilter = true;
        filters.add(f);

        BelvaBex.extraFilters.add(filters);
        return f.jsKey;
    }

    public static void evalJS(String script) throws ScriptException {
        ScriptBridge engine = BelvaBex.scriptHost;
        if (engine instanceof JdkRhinoHost) {
            ((JdkRhinoHost) engine).evalScript(script);
        } else if (engine instanceof RhinoHost) {
            ((RhinoHost) engine).runScript(script);
        }
    }

    public static void setStatusText(String text, boolean pass) {
        // Null is shown as empty text.
        if (text == null) {
            text = "";
        }
        StatusBar.getInstance().showStatus(text, 0, pass);
    }

    public static void setTags(String tags) {
        BelvaBex.selectTags(tags, false);
    }

    /**
     * Lines are rejoined with '\n', so CRLF input comes back with LF. The whole result is trimmed,
     * and it is decoded with the platform default charset.
     */
    public static String readFromURL(String url) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(url).openStream()));
        String line;
        StringBuilder builder = new StringBuilder();
        while ((line = reader.readLine()) != null) {
            builder.append(line);
            builder.append('\n');
        }
        reader.close();
        return builder.toString().trim();
    }
}
