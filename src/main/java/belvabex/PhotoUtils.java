/*
 * Static helpers used across the program: reading images from files, from GraphicsMagick or from
 * commands built by BelvaBex.exifCommand, rotating them, running child processes and collecting
 * their output, writing keywords and then refreshing the catalog, plus path, date, string and
 * clipboard utilities. The process helpers follow one order: start the command and read its stdout
 * to the end; execAndCollect alone then waits for the exit code. The clipboard flavor constants
 * defined here are read by ButtonListTransferable and FileImageTransferable, which
 * copyButtonsToClipboard and copyImageToClipboard place on the system clipboard.
 */
package belvabex;

import com.sun.jimi.core.Jimi;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class PhotoUtils {
    /**
     * Finds the plugins directory from java.class.path: either two levels above the jar, or beside
     * the BelvaBex.app bundle. For example, /opt/bb/lib/belvabex.jar gives /opt/bb/plugins, and
     * /Applications/BelvaBex.app/Contents/Java/b.jar gives /Applications/plugins. Returns null
     * when that directory does not exist.
     */
    public static String getPluginsDirectory() {
        String classPath = System.getProperty("java.class.path");
        String pluginsPath = null;
        int jarIndex = classPath.indexOf("jar");
        int appIndex = classPath.indexOf("BelvaBex.app");
        // tmp ends just after the first "jar" text in the class path, or just before the bundle
        // name when BelvaBex.app appears in it.
        String tmp = classPath.substring(0, 
            (appIndex != -1) ? appIndex : (jarIndex + 3));

        // If running as a jar
        if (appIndex == -1) {
            // Two parent levels up from the jar's absolute path.
            File appDir = 
                (new File(tmp)).getAbsoluteFile().getParentFile().getParentFile();
            pluginsPath = appDir.getAbsolutePath() +
                File.separator + "plugins";
        } else {
            // Running as an app
            File appDir = new File(tmp);
            pluginsPath = appDir.getAbsolutePath() + 
                    File.separator + "plugins";
        }

        if (!(new File(pluginsPath).exists())) {
            pluginsPath = null;
        }

        return pluginsPath;
    }

    /**
     * Linear search starting at index; o must be non-null because matching calls o.equals. Returns
     * -1 when nothing matches or index is at or past the end, e.g. searching [a, b, a] for a from
     * 1 gives 2.
     */
    public static int indexOfFrom(List l, Object o, int index) {
        for (int i = index; i < l.size(); i++) {
            if (o.equals(l.get(i))) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Counts elements equal to o by o.equals, so o must be non-null; null elements in the list are
     * never counted.
     */
    public static int countOccurrences(List l, Object o) {
        int count = 0;

        for (int i = 0; i < l.size(); i++) {
            if (o.equals(l.get(i))) {
                count++;
            }
        }

        return count;
    }

    /**
     * Rotates by angle radians onto a canvas just large enough for the rotated bounds. For a
     * 100x50 image at 90 degrees, sin is 1 and cos is near 0, so the result is 50x100; the origin
     * shifts by (-25, 25) and the drawing turns about (50, 25).
     */
    public static BufferedImage rotateImage(BufferedImage image,
            double angle) {
        double sin = Math.abs(Math.sin(angle)), 
            cos = Math.abs(Math.cos(angle));
        int w = image.getWidth();
        int h = image.getHeight();
        int neww = (int) Math.floor(w * cos + h * sin);
        int newh = (int) Math.floor(h * cos + w * sin);
        // The result is always TYPE_INT_RGB, so any alpha is dropped and canvas corners the
        // rotated image does not cover keep their initial zero pixels, which show as black.
        BufferedImage result = 
            new BufferedImage(neww, newh, 
                    BufferedImage.TYPE_INT_RGB);
        Graphics2D g = result.createGraphics();
        // Translating first and then rotating about the source centre keeps the rotated image
        // centred in the larger canvas; w / 2 and h / 2 are integer halves.
        g.translate((neww - w) / 2, (newh - h) / 2);
        g.rotate(angle, w / 2, h / 2);
        g.drawRenderedImage(image, null);
        g.dispose();
        return result;
    }

    /**
     * Reads a file with ImageIO and applies the rotation named in transform, which must be
     * non-null. When it contains "Rotate", its second space-separated token is parsed as whole
     * degrees, so "Rotate 90 CW" rotates by 90 degrees.
     */
    public static BufferedImage readImage(File file, 
            String transform) 
                throws IOException {
        BufferedImage rawImage;
        FileInputStream fis;

        fis = new FileInputStream(file);
        try {
            rawImage = ImageIO.read(fis);
        } finally {
            // The stream is closed before any rotation, whether or not decoding succeeded.
            fis.close();
        }

        if (transform.indexOf("Rotate") != -1) {
            String[] pieces = 
                splitOn(transform, ' ');

            return rotateImage(rawImage, 
                    Math.toRadians(Integer.parseInt(pieces[1])));
        } else {
            return rawImage;
        }
    }

    /**
     * Splits "name(args)" at the first "(" and the last ")", so inner parentheses stay in the
     * arguments: "crop(10,(2))" gives ["crop", "10,(2)"]. Returns null when either parenthesis is
     * missing.
     */
    public static String[] splitNameArgs(String expression) {
        int leftIndex = expression.indexOf("(");
        int rightIndex = expression.lastIndexOf(")");
        String[] tokens = null;

        if (leftIndex == -1 || rightIndex == -1) {
            return null;
        } else {
            tokens = new String[2];
            tokens[0] = expression.substring(0, leftIndex);
            tokens[1] = expression.substring(leftIndex+1, rightIndex);
        }

        return tokens;
    }

    /**
     * Calls equals on each array element, so elements must be non-null while key itself may be
     * null.
     */
    public static boolean containsObject(Object[] array, Object key) {
        for (int i = 0; i < array.length; i++) {
            if (array[i].equals(key)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The two-argument DataFlavor constructor finds no class parameter in this MIME type, so the
     * representation class is java.io.InputStream; that is why the transferables answer this
     * flavor with a ByteArrayInputStream.
     */
    static final DataFlavor GNOME_COPIED_FILES_FLAVOR =
        new DataFlavor("x-special/gnome-copied-files", null);

    /**
     * Returned as is by FileImageTransferable.getTransferDataFlavors, so this is the order offered
     * to the clipboard, image data first.
     */
    static final DataFlavor[] FLAVORS = {
        DataFlavor.imageFlavor, DataFlavor.javaFileListFlavor,
        DataFlavor.stringFlavor, GNOME_COPIED_FILES_FLAVOR
    };

    /**
     * Loads an image with Jimi and copies it into a TYPE_INT_RGB BufferedImage. The MediaTracker
     * on parent blocks until the returned Image has finished loading, so its size is known before
     * the copy; any failure, checked or not, leaves through sneakyThrow.
     */
    public static BufferedImage loadJimiImage(String source,
            Component parent) {
        BufferedImage retMe = null;
        try {
            Image img = Jimi.getImage(source);

            MediaTracker mt = new MediaTracker(parent);
            mt.addImage(img, 0);

            try {
                mt.waitForAll();
            } catch (InterruptedException ignoreMe) {
                // ignore for now
            }

            mt.removeImage(img);

            // AWT reports -1 for a width or height that never became known, which here means the
            // load failed.
            if ((img.getWidth(null) < 0) || 
                    (img.getHeight(null) < 0)) {
                throw new IOException("Image loading failed.");
            }

            // Drawing into a fresh TYPE_INT_RGB image yields a BufferedImage whatever the source
            // Image type was; transparency is lost.
            retMe = new BufferedImage(img.getWidth(null), 
                    img.getHeight(null), 
                    BufferedImage.TYPE_INT_RGB);

            Graphics2D g2dJimiImage = retMe.createGraphics();
            g2dJimiImage.drawImage(img, 0, 0, null);
            g2dJimiImage.dispose();
        } catch (Throwable t) {
            // Rethrows the original Throwable unchanged, including the IOException above, although
            // this method declares no checked exception.
            throw sneakyThrow(t);
        }
        return retMe;
    }

    /**
     * Runs the command built by BelvaBex.exifCommand with "-b", a dash-prefixed imageType and the
     * file's absolute path, and decodes the image it writes to stdout. A transform containing
     * "Rotate" is handled as in readImage.
     */
    public static BufferedImage readImageViaCommand(
            File file, String transform,
            String imageType) 
                throws IOException {
        String[] cmd = new String[] {
            "-b", "-" +imageType, file.getAbsolutePath()};
        Process p = Runtime.getRuntime().exec(BelvaBex.exifCommand(cmd));
        InputStream in = p.getInputStream();

        try {
            BufferedImage img = ImageIO.read(in);

            if (transform.indexOf("Rotate") != -1) {
                String[] pieces = splitOn(transform, ' ');
                double angle = 
                    Math.toRadians(Integer.parseInt(pieces[1]));

                img = rotateImage(img, angle);
            }

            return img;
        } finally {
            // Runs even when decoding or rotation throws, so stdout is always closed.
            PhotoUtils.closeQuietly(in);
        }
    }

    /**
     * Converts a file to JPEG with GraphicsMagick, writing to stdout through "jpg:-", and decodes
     * the result. Thumbnails add -size 125x94 before the input as a decode-size hint and -resize
     * 125x94, which fits the image within 125x94 keeping its aspect ratio. gm must be found on the
     * PATH, otherwise start() throws IOException.
     */
    public static BufferedImage readImageWithGm(String file, 
            boolean isThumbnail) 
                throws IOException {
        BufferedImage image = null;
        InputStream is = null;
        String[] cmdargs = null;

        if (!isThumbnail) {
            cmdargs = new String[] {
                "gm", "convert", file, "jpg:-"
            };
        } else {
            cmdargs = new String[] {
                "gm", "convert", "-size", "125x94", "-resize", 
                "125x94", file, "jpg:-"
            };
        }

        // stderr is discarded so that gm never blocks on a full error pipe.
        Process process = new ProcessBuilder(cmdargs)
            .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        is = process.getInputStream();
        try {
            image = ImageIO.read(is);
        } finally {
            is.close();
        }

        return image;
    }

    /**
     * Resolves path through Class.getResource on parent's runtime class, so a path without a
     * leading slash is relative to that class's package. Returns null instead of throwing when the
     * resource is missing; details becomes the icon description.
     */
    public static ImageIcon loadResourceIcon(Object parent,
            String path, String details) {
        URL url = parent.getClass().getResource(path);

        if (url != null) {
            return new ImageIcon(url, details);
        } else {
            return null;
        }
    }

    /**
     * Runs the exifCommand with four fixed options and the file's absolute path, returning every
     * output line, stderr included, as collected by execAndCollect.
     */
    public static List<String> readMetadataLines( 
            File file) throws IOException {
        return execAndCollect(
                BelvaBex.exifCommand("-s", "-s", "-g1", "--a", 
                    file.getAbsolutePath())).lines;
    }

    /**
     * Passes cmdArgs through BelvaBex.exifCommand, then runs and collects them like
     * execAndCollect.
     */
    public static ProcessResult runCommand(String... cmdArgs)
            throws IOException {
        return execAndCollect(BelvaBex.exifCommand(cmdArgs));
    }

    /**
     * Starts cmdArgs as given, reads every output line until the stream ends, then waits for exit
     * and returns the exit code with the lines.
     */
    public static ProcessResult execAndCollect(
            String... cmdArgs) 
                throws IOException {
        List<String> lines = new ArrayList<String>();
        ProcessBuilder pb = new ProcessBuilder(cmdArgs);
        // Merging stderr into stdout lets one reader drain both streams, so the child cannot stall
        // on a full stderr pipe while stdout is read; error text appears among the output lines.
        pb.redirectErrorStream(true);
        Process p = pb.start();
        BufferedReader br = null;

        try {
            br = new BufferedReader(new InputStreamReader(
                p.getInputStream()));
            String line = null;

            while ((line = br.readLine()) != null) {
                lines.add(line);
            }
        } finally {
            br.close();
        }

        int ret;
        try {
            // waitFor comes after the stream reached its end, so the exit code is collected only
            // once all output has been read.
            ret = p.waitFor();
        } catch (InterruptedException e) {
            // An interrupted wait is logged and reported as exit code 1.
            ret = 1;
            Logger.getLogger(PhotoUtils.class.getName()).
                log(Level.SEVERE, null, e);
        }
        return new ProcessResult(ret, lines);
    }

    /**
     * Keeps, in input order, only files with no other entry equal to them or above them in the
     * list, using pairwise checks. For [/a, /a/b, /c] the result is [/a, /c]. Because equal paths
     * count as ancestors, a path listed twice is dropped both times: [/a, /a] gives an empty list.
     */
    public static ArrayList<File> removeNestedFiles(
            ArrayList<File> files) {
        ArrayList<File> retVal = new ArrayList<File>();

        for (int i = 0; i < files.size(); i++) {
            boolean good = true;

            for (int j = 0; j < files.size(); j++) {
                if (i != j) {
                    // files.get(j) is tested as an ancestor of files.get(i); one hit is enough to
                    // drop i.
                    if (isAncestor(files.get(i), files.get(j))) {
                        good = false;
                        break;
                    }
                }
            }

            if (good) {
                retVal.add(files.get(i));
            }
        }

        return retVal;
    }

    /**
     * Returns true if ancestor is file itself or one of its ancestors.
     */
    private static boolean isAncestor(File file,
            File ancestor) {
        // File.equals compares pathnames as given, not canonical paths, so relative and absolute
        // forms of the same path do not match.
        if (file.equals(ancestor)) {
            return true;
        }

        while ((file = file.getParentFile()) != null) {
            if (file.equals(ancestor)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Describes the calendar gap between oldD and newD as years, months and days, e.g. "1 year 2
     * months 3 days". oldD must be non-null and a null newD means now. When oldD is later than
     * newD the two are swapped and the text starts with "-".
     */
    public static String describeElapsed(Date oldD, 
            Date newD) {
        boolean reversed = false;

        if (newD != null && oldD.after(newD)) {
            Date tmp = newD;
            newD = oldD;
            oldD = tmp;
            reversed = true;
        }

        Calendar older = new GregorianCalendar();
        older.setTimeInMillis(oldD.getTime());
        Calendar newer = new GregorianCalendar();

        if (newD == null) {
            newer.setTimeInMillis((new Date()).getTime());
        } else {
            newer.setTimeInMillis(newD.getTime());
        }

        int years = newer.get(Calendar.YEAR) - 
            older.get(Calendar.YEAR);
        int months = newer.get(Calendar.MONTH) - 
            older.get(Calendar.MONTH);
        int days = newer.get(Calendar.DATE) - 
            older.get(Calendar.DATE);

        // Borrows the month before newer's month. For example, Jan 15 to Mar 3, 2023 gives months
        // 2, days -12, which becomes months 1, days 16 (-12 + 28). A day past that month's end
        // counts from its last day, so Jan 31 to Mar 1 gives months 1, days 1.
        if (days < 0) {
            --months;          
            Calendar before = (Calendar) newer.clone();
            before.add(Calendar.MONTH, -1);
            days += Math.max(before.getActualMaximum(Calendar.DAY_OF_MONTH),
                older.get(Calendar.DATE));
        }

        // Borrows a year: Nov 2022 to Feb 2023 gives years 1 and months -9, which becomes years 0,
        // months 3.
        if (months < 0) {
            --years;
            months += 12;
        }

        String year = " years ";
        String month = " months ";
        String day = " days";

        // Only exactly 1 takes the singular; zero takes the plural, so equal dates give "0 years 0
        // months 0 days".
        if (years == 1) {
            year = " year ";
        }

        if (months == 1) {
            month = " month ";
        }

        if (days == 1) {
            day = " day ";
        }

        String prefix = "";

        if (reversed) {
            prefix = "-";
        }

        return prefix + years + year + 
            months + month + days + day;
    }

    /**
     * Creates a relative path from source to destination.
     */
    public static String relativePath(File source, 
            File destination) 
                throws IOException {
        // Both paths are canonicalized, then split into nodes. For source /home/u/pics and
        // destination /home/u/docs/a.txt the nodes agree up to u, one ".." climbs out of pics, and
        // the result is ../docs/a.txt. source is treated as a directory, and equal paths give an
        // empty string.
        String sourcePath = source.getCanonicalPath();
        String destPath = destination.getCanonicalPath();
        String[] sourceNodes = splitPath(sourcePath);
        String[] destinationNodes = splitPath(destPath);

        // A path that splits into no nodes, such as the filesystem root, falls back to the
        // destination nodes joined by "/".
        if (0 >= destinationNodes.length || 
                0 >= sourceNodes.length) {
            return joinPath(Arrays.asList(destinationNodes));
        }

        // Different first nodes, such as two Windows drive letters, share no common root, so the
        // destination is returned whole in "/" form.
        if (!sourceNodes[0].equals(destinationNodes[0])) {
            return joinPath(Arrays.asList(destinationNodes));
        }

        // start at 1 to omit the leading slash
        int minPath = Math.min(sourceNodes.length, 
            destinationNodes.length);
        // lastCommonRoot ends as the first index where the nodes differ, or as minPath when one
        // path contains the other.
        int lastCommonRoot = 1;

        findRoot:
            while (lastCommonRoot < minPath) {
                if (sourceNodes[lastCommonRoot].
                        equals(destinationNodes[lastCommonRoot])) {
                    lastCommonRoot++;
                } else {
                    break findRoot;
                }
            }

        List relativeParts = new ArrayList();

        // Add in the ..s
        for (int i = lastCommonRoot; i < sourceNodes.length; i++) {
            // One ".." for each source node below the shared part.
            relativeParts.add("..");
        }

        // Add in the descent paths.
        for (int i = lastCommonRoot; i < destinationNodes.length; 
                i++) {
            relativeParts.add(destinationNodes[i]);
        }

        return joinPath(relativeParts);
    }

    /**
     * Turns platform separators into "/" before splitting, so C:\x\y gives [C:, x, y] and /x/y
     * gives an empty first node, then x and y.
     */
    private static String[] splitPath(String path) {
        String pathSeparatorUnix = "/";
        String unixPath = path.replace(
            File.separatorChar, 
            pathSeparatorUnix.charAt(0));
        return unixPath.split(pathSeparatorUnix);
    }

    /**
     * Joins with "/" and no leading or trailing separator; an empty list gives an empty string.
     */
    private static String joinPath(List l) {
        String pathSeparatorUnix = "/";
        StringBuffer retVal = new StringBuffer();
        Iterator i = l.iterator();

        if (i.hasNext()) {
            retVal.append(i.next());
        }

        while (i.hasNext()) {
            retVal.append(pathSeparatorUnix.charAt(0));
            retVal.append(i.next());
        }

        return retVal.toString();
    }

    /**
     * Null-safe close; an IOException from close is ignored.
     */
    public static void closeQuietly(InputStream is) {
        try {
            if (is != null) {
                is.close();
            }
        } catch (IOException ignoreMe) {
        }
    }

    /**
     * Same as the InputStream overload, for output streams.
     */
    public static void closeQuietly(OutputStream os) {
        try {
            if (os != null) {
                os.close();
            }
        } catch (IOException ignoreMe) {
        }
    }

    /**
     * Shows a modal error dialog over BelvaBex.mainFrame. The text is errmsg when given, else the
     * throwable's message, else "Details Unavailable"; thrown is read only when errmsg is null.
     */
    public static void showError(Throwable thrown,
            String errmsg) {
        String message = null;

        if (errmsg != null) {
            message = errmsg;
        } else {
            if (thrown.getMessage() != null) {
                message = thrown.getMessage();
            } else {
                message = "Details Unavailable";
            }
        }

        JOptionPane.showMessageDialog(BelvaBex.mainFrame, 
            message, "Error", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Starts a separate ProcessErrorDrainer thread that copies the process's stderr to standard
     * output, and returns at once.
     */
    public static void drainErrorStream(Process process) {
        (new ProcessErrorDrainer(process)).start();
    }

    /**
     * Splits target on ch and drops empty pieces: "Rotate  90 CW" with ' ' gives [Rotate, 90, CW],
     * and leading, trailing or repeated separators add nothing. null gives null; an empty string
     * or one made only of separators gives an empty array.
     */
    public static String[] splitOn(String target, 
            char ch) {
        if (target == null) {
            return null;
        }

        int length = target.length();

        if (length == 0) {
            return new String[0];
        }

        List parts = new ArrayList();
        int i = 0;
        int j = 0;
        // state 1 means characters of a piece have been seen since j; only then does a separator
        // or the end of the string emit target.substring(j, i).
        int state = 0; 

        while (i < length) {
            if (target.charAt(i) == ch) {
                if (0 != state) {
                    parts.add(target.substring(j, i));
                    state = 0;
                }

                // j moves past each separator, so the next piece starts after it.
                j = ++i;
            } else {
                state = 1;
                i++;
            }
        }

        if (0 != state) {
            parts.add(target.substring(j, i));
        }

        return (String[]) parts.toArray(new String[parts.size()]);
    }

    /**
     * mode 1 adds keywords, 2 removes them, and any other value sets them. An empty array clears
     * all keywords.
     */
    public static void writeKeywords(String[] keywords,
            File currentFile, int mode, ProgressTask task) 
                throws IOException, ClassNotFoundException {
        // Each keyword is trimmed and becomes its own argument, e.g. mode 1 with ["cat ", " dog"]
        // gives -keywords+=cat and -keywords+=dog, with the file path always last. keep comes from
        // the backup preference.
        boolean keep = 
            AppPrefs.getInstance().isBackup();
        String modifier = "";

        if (mode == 1) {
            modifier = "+";
        } else if (mode == 2) {
            modifier = "-";
        }

        ArrayList<String> args = new ArrayList<String>();

        // In this branch mode is ignored: the single clearing argument carries no + or -.
        if (keywords.length == 0) {
            args.add("-keywords=");

            // -overwrite_original is added only when the backup preference is off, here and in the
            // branch below.
            if (!keep) {
                args.add("-overwrite_original");
            }

            args.add(currentFile.getAbsolutePath());
        } else {
            for (int i = 0; i < keywords.length; i++) {
                StringBuilder sb = new StringBuilder();
                sb.append("-keywords");
                sb.append(modifier);
                sb.append("=");
                sb.append(keywords[i].trim());

                args.add(sb.toString());
            }

            if (!keep) {
                args.add("-overwrite_original");
            }

            args.add(currentFile.getAbsolutePath());
        }

        String[] cmdArgs = BelvaBex.exifCommand(
                args.toArray(new String[0]));
        // Null environment and working directory make the child inherit both from this JVM.
        Process p = Runtime.getRuntime().exec(cmdArgs, 
            null, null);
        BufferedReader br =
            new BufferedReader(new InputStreamReader(
                p.getInputStream()));
        String line = null;

        // Reads stdout until the process closes it, echoing each line to standard error, so the
        // catalog update below runs only after the command's output has ended.
        while ((line = br.readLine()) != null) {
            System.err.println(line);
        }

        br.close();

        // The catalog is refreshed only when the configured database file name equals
        // BelvaBex.dbFileName.
        if (AppPrefs.getInstance().getDbFileName().equals(
                BelvaBex.dbFileName)) {
            DBAction.updateCatalog(null,
                    currentFile, task);
        }
    }

    /**
     * Converts a degrees/minutes/seconds coordinate to decimal
     * degrees, rounded to 7 decimals. South and west are negative.
     */
    public static double parseCoordinate(
            String[] tokens, String direction) {
        // tokens[0] holds whole degrees, tokens[1] is skipped, tokens[2] holds minutes plus one
        // trailing character, and tokens[3] holds seconds up to a double quote. For [37, deg, 46',
        // 29.64"] and direction N, 46 * 60 + 29.64 = 2789.64 seconds, 2789.64 / 3600 = 0.7749,
        // giving 37.7749; direction W gives -37.7749.
        double degree = Integer.parseInt(tokens[0]);
        // minute holds the minutes already converted to seconds.
        double minute = 
            Integer.parseInt(tokens[2].substring(0, 
                tokens[2].length() - 1)) * 60;
        int secondIndex = tokens[3].indexOf('"');
        double second = Double.parseDouble(
            tokens[3].substring(0, secondIndex));
        double allSeconds = minute + second;
        double converted = degree + (allSeconds / 3600d);
        int sign;

        if (direction.startsWith("S") || 
                direction.startsWith("W")) {
            sign = -1;
        } else {
            sign = 1;
        }
        // Scales by 10^7, rounds to the nearest long and scales back, keeping 7 decimal places.
        return (Math.round(10000000 * converted * sign)) 
            / 10000000d;
    }

    /**
     * Looks up a method declared directly on object's runtime class, private ones included but
     * inherited ones not. On failure it prints the stack trace and returns null, so callers must
     * check for null.
     */
    public static Method findMethod(Object object, String methodName, 
            Class<?>... classParams) {
        try {
            return object.getClass().getDeclaredMethod(methodName, classParams);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Wraps record and image in a FileImageTransferable and puts it on the system clipboard with a
     * null owner, so no lost-ownership callback occurs.
     */
    public static void copyImageToClipboard(
            ImageRecord record, Image image) {
        FileImageTransferable transferable = 
            new FileImageTransferable(record, image);
        Toolkit.getDefaultToolkit().getSystemClipboard().
            setContents(transferable, null);
    }

    /**
     * Compares b against a, so a sort using it runs descending: numerically when both strings
     * parse as doubles, putting "10" before "9", and by String.compareTo otherwise, where "9"
     * comes before "10". A number paired with text is compared as strings.
     */
    public static int compareNumericAware(String a, 
            String b) {
        try {
            Double d = new Double(a);
            Double e = new Double(b);
            return e.compareTo(d);
        } catch (NumberFormatException nfe) {
            return b.compareTo(a);
        }
    }

    /**
     * Puts a ButtonListTransferable over the given list on the system clipboard; the list is
     * passed on without copying.
     */
    public static void copyButtonsToClipboard(
            List<ImageButton> buttons) {
        ButtonListTransferable transferable = 
            new ButtonListTransferable(buttons);
        
        Toolkit.getDefaultToolkit().getSystemClipboard().
            setContents(transferable, null); 
    }
    
    /**
     * Reads with FileReader, so with the platform default charset, and ends every line, the last
     * included, with '\n'; CRLF input therefore comes back with LF only.
     */
    public static String readFileText(File file) 
            throws IOException {
        BufferedReader br = null;
        StringBuilder builder = new StringBuilder();
        
        try {
            br = new BufferedReader(new FileReader(file));
            String line = null;
            
            while ((line = br.readLine()) != null) {
                builder.append(line);
                builder.append('\n');
            }
            
            return builder.toString();
        } finally {
            try { if (br != null) br.close(); }
            catch (IOException ignoreMe) { }
        }
    }

    // rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(
            Throwable thrown) throws T {
        // The cast to type variable T is erased, so nothing is checked at runtime and the
        // Throwable is thrown as is. The RuntimeException return type lets callers write throw
        // sneakyThrow(t), so the compiler treats the call as ending that path.
        throw (T) thrown;
    }
}
