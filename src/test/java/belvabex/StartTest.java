/*
 * Tests startup, exit and settings that persist across starts by running BelvaBex.main in child
 * JVMs through Driver. Each child gets the test's temporary folder as user.home, so one test's
 * starts share saved prefs. Step arguments make Driver act on the app, mostly on the event thread,
 * and print lines that the test looks for in the captured output. Two tests instead call
 * BelvaBex's tag selection and tag counting in this JVM, and restore the static fields they change
 * in finally blocks.
 */
package belvabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each start runs BelvaBex.main in a JVM of its own (Driver below), with user.home in a fresh
 * folder; "seed" saves /usr/bin/exiftool as the ExifTool path without a start.
 */
class StartTest {
    /**
     * JUnit creates a fresh folder for each test, so saved prefs carry over only between the
     * starts of one test.
     */
    @TempDir
    Path home;

    @Test
    void firstStartAsksForExifToolAndTheNextOpensTheMainWindowWithIt() throws Exception {
        // With no saved ExifTool path, Driver answers the file chooser with /usr/bin/exiftool. The
        // next start must then open the main window using that path.
        start("locate");
        // an early-access runtime's version has no dot
        List<String> out = start("java.version=21-ea", "print");
        assertTrue(out.contains("menus=[File, Settings, Tools, Help]"), out.toString());
        assertTrue(out.contains("exiftool=/usr/bin/exiftool tags=true"), out.toString());
        assertTrue(out.contains("toolbar icons opaque=true"), out.toString());
    }

    @Test
    void exitSavesBoundsAndTagSelectionForTheNextStart() throws Exception {
        start("seed");
        // Sets the frame bounds, then clicks File's fourth item. The print start after it shows
        // what was saved.
        start("select:Make", "bounds", "exit");
        List<String> out = start("print");
        assertTrue(out.contains("bounds=" + new Rectangle(100, 80, 900, 600) + " selected=[Make]"), out.toString());
    }

    @Test
    void exportedSettingsImportBack() throws Exception {
        String pgst = home.resolve("mine.pgst").toString();
        start("seed");
        // Picks Make, exports, picks FileType and imports. The import brings back [Make], and
        // onUnload records getTag as FileType. Then FileType is picked again and the file is
        // imported a second time from the Settings menu's recent entry.
        List<String> out = start("js:function onUnload(){ getMap().put('unload', Java.type('belvabex.AppPrefs').getInstance().getTag()); }",
                "select:Make", "export:" + pgst, "select:FileType", "import:" + pgst, "print", "select:FileType", "recent");
        // both imports unload the script while the settings they leave are still in place
        assertTrue(out.contains("selected=[Make] recent=[" + pgst + "] unloaded FileType"), out.toString());
        assertTrue(out.contains("recent import unloaded FileType, selected=[Make]"), out.toString());
    }

    @Test
    void aRejectedTagNameTakesNoFormatSlot() {
        // Copies of the static lists, put back in finally so other tests see them unchanged.
        ArrayList<String> tags = new ArrayList<>(BelvaBex.selectedTags), formats = new ArrayList<>(BelvaBex.selectedTagFormats);
        BelvaBex.knownTags.add("Make");
        try {
            // Bogus is not a known tag, so only Make stays. Its format must be "yyyy" at index 0,
            // with no slot kept for the dropped name.
            BelvaBex.selectTags("Bogus,Make(yyyy)", false);
            assertEquals(Arrays.asList("Make"), BelvaBex.selectedTags);
            assertEquals(Arrays.asList("yyyy"), BelvaBex.selectedTagFormats);
        } finally {
            BelvaBex.knownTags.remove("Make");
            BelvaBex.selectedTags.clear();
            BelvaBex.selectedTags.addAll(tags);
            BelvaBex.selectedTagFormats.clear();
            BelvaBex.selectedTagFormats.addAll(formats);
        }
    }

    @Test
    void aCustomTagReachingACycleOfOthersGetsTheRecursionError() {
        HashMap<String, ArrayList<CustomTagInfo>> saved = BelvaBex.customTags;
        BelvaBex.customTags = new HashMap<>();
        try {
            // Builds C→A, A→B, B→A. Each custom tag has one value "v", with one filter on the tag
            // it refers to. C is outside the cycle but reaches it.
            for (String[] ref : new String[][] { { "C", "A" }, { "A", "B" }, { "B", "A" } }) {
                ArrayList<ArrayList<Filter>> groups = new ArrayList<>();
                groups.add(new ArrayList<>(Arrays.asList(new Filter(ref[1], FilterCondition.IS, "x"))));
                BelvaBex.customTags.put(ref[0], new ArrayList<>(Arrays.asList(new CustomTagInfo("v", groups))));
            }
            RuntimeException e = assertThrows(RuntimeException.class,
                    () -> BelvaBex.countTags(new ArrayList<>(Arrays.asList("C", "A", "B")), false));
            assertEquals("Recursive Custom Tags", e.getMessage());
        } finally {
            BelvaBex.customTags = saved;
        }
    }

    private List<String> start(String... steps) throws Exception {
        // The child JVM needs the same classes: java.class.path, plus the URLs of the loader when
        // it is a URLClassLoader.
        String cp = System.getProperty("java.class.path");
        if (StartTest.class.getClassLoader() instanceof URLClassLoader)
            for (URL url : ((URLClassLoader) StartTest.class.getClassLoader()).getURLs())
                cp += File.pathSeparator + new File(url.toURI()).getPath();
        List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "-Duser.home=" + home, "-Dbelvabex.console=false", "-cp", cp, Driver.class.getName()));
        cmd.addAll(Arrays.asList(steps));
        File log = home.resolve("out.txt").toFile();
        // Output goes to a file rather than a pipe, so nothing has to read while the child runs.
        // stderr is merged, so stack traces show in the assertion message.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start();
        boolean ended = p.waitFor(120, TimeUnit.SECONDS);
        // Kills a child still running after 120 seconds.
        p.destroyForcibly();
        List<String> out = Files.readAllLines(log.toPath());
        // If the wait timed out, ended is false and exitValue is never called.
        assertTrue(ended && p.exitValue() == 0, out.toString());
        return out;
    }

    public static class Driver {
        public static void main(String[] steps) {
            try {
                run(steps);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            // Always exits with 0. A step that failed shows as a printed stack trace and a missing
            // expected line, not as a nonzero exit value.
            System.exit(0);
        }

        private static void run(String[] steps) throws Exception {
            if (steps[0].startsWith("java.version=")) {
                // 13 is the length of "java.version=". The property is set before main reads
                // anything.
                System.setProperty("java.version", steps[0].substring(13));
                steps = Arrays.copyOfRange(steps, 1, steps.length);
            }
            // Saves only the ExifTool path and exits without starting the app.
            if (steps[0].equals("seed")) {
                AppPrefs.getInstance().setExiftoolPath("/usr/bin/exiftool");
                AppPrefs.savePrefs(null);
                System.exit(0);
            }
            BelvaBex.main(new String[0]);
            // On a start with no saved path, the app is expected to show a file chooser asking for
            // ExifTool.
            if (steps[0].equals("locate")) choose(new File("/usr/bin/exiftool"));
            waitIdle();
            for (String step : steps) {
                // The text after the first colon: "import:/tmp/x/mine.pgst" gives
                // "/tmp/x/mine.pgst". With no colon, indexOf gives -1 and arg is the whole step.
                String arg = step.substring(step.indexOf(':') + 1);
                if (step.equals("print")) EventQueue.invokeAndWait(() -> {
                    JMenuBar bar = BelvaBex.mainFrame.getJMenuBar();
                    List<String> menus = new ArrayList<>();
                    for (Component c : bar.getComponents()) if (c instanceof JMenu) menus.add(((JMenu) c).getText());
                    System.out.println("menus=" + menus);
                    System.out.println("exiftool=" + BelvaBex.exifToolFile + " tags=" + BelvaBex.isKnownTag("Make"));
                    System.out.println("bounds=" + BelvaBex.mainFrame.getBounds() + " selected=" + BelvaBex.selectedTags);
                    System.out.println("selected=" + BelvaBex.selectedTags + " recent=" + AppPrefs.getInstance().getRecentSettings()
                            + " unloaded " + JSInterface.getMap().get("unload"));
                    boolean opaque = true; // the centre of every toolbar icon
                    for (Component c : BelvaBex.toolBar.getComponents()) {
                        if (!(c instanceof AbstractButton)) continue;
                        Icon icon = ((AbstractButton) c).getIcon();
                        BufferedImage img = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
                        icon.paintIcon(c, img.getGraphics(), 0, 0);
                        // The top byte of an ARGB pixel is alpha, and 255 means fully opaque.
                        opaque &= img.getRGB(img.getWidth() / 2, img.getHeight() / 2) >>> 24 == 255;
                    }
                    System.out.println("toolbar icons opaque=" + opaque);
                });
                else if (step.startsWith("select:")) EventQueue.invokeAndWait(() -> BelvaBex.selectTags(arg, true));
                else if (step.startsWith("js:")) EventQueue.invokeAndWait(() -> {
                    AppPrefs.getInstance().setJs(arg);
                    BelvaBex.applyScriptOptions();
                });
                else if (step.equals("recent")) { // the first recent settings file in the Settings menu
                    // Item 3 of the Settings menu.
                    EventQueue.invokeLater(() -> BelvaBex.settingsMenu.getItem(3).doClick());
                    // The fixed second gives the import time to start before waitIdle checks
                    // whether a task is running.
                    Thread.sleep(1000);
                    waitIdle();
                    System.out.println("recent import unloaded " + JSInterface.getMap().get("unload") + ", selected=" + BelvaBex.selectedTags);
                }
                else if (step.equals("bounds")) EventQueue.invokeAndWait(() -> BelvaBex.mainFrame.setBounds(100, 80, 900, 600));
                else if (step.equals("exit")) {
                    // Clicks File's fourth item, then sleeps so that the exit action can end the
                    // JVM. If it does not, the loop ends and main exits with 0.
                    EventQueue.invokeLater(() -> BelvaBex.mainFrame.getJMenuBar().getMenu(0).getItem(3).doClick());
                    Thread.sleep(60000);
                }
                else { // export: or import: through the Settings menu and its file chooser
                    // Export is the Settings menu's second item and import its first. choose then
                    // answers the file chooser with the path.
                    int item = step.startsWith("export:") ? 1 : 0;
                    EventQueue.invokeLater(() -> BelvaBex.settingsMenu.getItem(item).doClick());
                    choose(new File(arg));
                    waitIdle();
                }
            }
        }

        private static void choose(File file) throws Exception {
            // Up to 100 passes 200 ms apart, about 20 seconds; the sleep sits in the loop update,
            // so it runs after each pass.
            for (int i = 0; i < 100; i++, Thread.sleep(200))
                for (Window w : Window.getWindows()) {
                    if (!w.isShowing() || !(w instanceof JDialog)) continue;
                    // Only a showing dialog whose first content component is a JFileChooser is
                    // answered.
                    Component c = ((JDialog) w).getContentPane().getComponent(0);
                    if (!(c instanceof JFileChooser)) continue;
                    EventQueue.invokeAndWait(() -> {
                        ((JFileChooser) c).setSelectedFile(file);
                        ((JFileChooser) c).approveSelection();
                    });
                    // A second for the app to act on the chosen file before the caller goes on.
                    Thread.sleep(1000);
                    return;
                }
            throw new AssertionError("no file chooser");
        }

        private static void waitIdle() throws Exception {
            boolean[] idle = { false };
            // Up to 300 checks 200 ms apart, about a minute. Idle needs a showing main frame,
            // loaded known tags and no running ProgressTask, all read on the event thread.
            for (int i = 0; i < 300 && !idle[0]; i++) {
                Thread.sleep(200);
                EventQueue.invokeAndWait(() -> idle[0] = BelvaBex.mainFrame != null && BelvaBex.mainFrame.isShowing()
                        && !BelvaBex.knownTags.isEmpty() && !ProgressTask.isAnyRunning());
            }
            if (!idle[0]) throw new AssertionError("start did not finish");
        }
    }
}
