/*
 * Drives the scripting layer through the actions a user triggers. applyInEditor opens the script
 * editor, puts a script in its text panel and sets OK on the option pane, then waits until no
 * ProgressTask is running. The tests then inspect the menus, the shared JSInterface map, built
 * filter expressions and the current scriptHost. The menu bar and console panel are set once
 * before all tests, so BelvaBex's static state is shared and each test applies its own script
 * first. The helpers poll with sleeps and end with an empty invokeAndWait, so Swing events queued
 * by then have run.
 */
package belvabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.PrintStream;
import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class ScriptTest {
    /**
     * Kept from class load so restoreStreams can put the process streams back after the tests.
     */
    private static final PrintStream out = System.out, err = System.err;
    private static ConsolePanel console;

    @BeforeAll
    static void mainWindowParts() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            BelvaBex.menuBar = new JMenuBar();
            // Three menus, so a User menu added by a script sits at index 3 and the count becomes
            // 4, as the first test asserts.
            for (String name : new String[] { "File", "Settings", "Tools" }) BelvaBex.menuBar.add(new JMenu(name));
            // Built before the engines, as at startup, so their print reaches it.
            console = BelvaBex.consolePanel = new ConsolePanel();
        });
    }

    @AfterAll
    static void restoreStreams() {
        System.setOut(out);
        System.setErr(err);
    }

    private static void await(BooleanSupplier condition) throws Exception {
        // Up to 300 polls 100 ms apart, about 30 seconds, then one more check, so a condition that
        // turns true during the last sleep still passes.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) Thread.sleep(100);
        if (!condition.getAsBoolean()) fail("timed out");
        SwingUtilities.invokeAndWait(() -> { });
    }

    private static JDialog dialog(String title) throws Exception {
        JDialog[] found = new JDialog[1];
        await(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) found[0] = (JDialog) w;
            return found[0] != null;
        });
        return found[0];
    }

    private static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) return type.cast(child);
            // Depth-first: a child is searched through before its later siblings. On a match the
            // recursive search runs a second time to return what it found.
            if (child instanceof Container && find((Container) child, type) != null) return find((Container) child, type);
        }
        return null;
    }

    /** Tools > Script Editor: types the script and presses OK, then waits for the engine restart. */
    private static void applyInEditor(String js) throws Exception {
        // invokeLater keeps the test thread free while the action's dialog is open; the test then
        // finds that dialog by its title.
        SwingUtilities.invokeLater(() -> new JavaScriptEditorAction().actionPerformed(null));
        JDialog editor = dialog("JavaScript");
        SwingUtilities.invokeAndWait(() -> {
            find(editor, JSPanel.class).setText(js);
            ((JOptionPane) editor.getContentPane()).setValue("OK");
        });
        await(() -> !ProgressTask.isAnyRunning());
    }

    @ParameterizedTest
    @ValueSource(strings = { "nashorn", "rhino", "graal.js" })
    void eachEngineRunsAUserCommandFromTheUserMenu(String engine) throws Exception {
        // The first line picks the engine. The command writes the engine name, the event and the
        // parameter into the shared map, so rhino leaves "rhino Hello Greetings".
        applyInEditor("// @scriptengine " + engine + "\n"
                + "addUserCommand('Hello', function(e, p){ getMap().put('ran', script_engine_name + ' ' + e + ' ' + p); }, 'Greetings');");
        assertEquals(engine, BelvaBex.invokeScript("script_engine_name").toString());
        // the User menu of the previous script was replaced, not added to
        assertEquals(4, BelvaBex.menuBar.getMenuCount());
        // Index 3 is the menu after File, Settings and Tools; its first entry must be the
        // 'Greetings' folder holding the command.
        JMenu folder = (JMenu) BelvaBex.menuBar.getMenu(3).getMenuComponent(0);
        assertEquals("Greetings", folder.getText());
        // Cleared first so the await below waits for this click, not an earlier test's run.
        JSInterface.getMap().remove("ran");
        SwingUtilities.invokeAndWait(() -> ((JMenuItem) folder.getMenuComponent(0)).doClick());
        await(() -> JSInterface.getMap().containsKey("ran"));
        assertEquals(engine + " Hello Greetings", JSInterface.getMap().get("ran").toString());
    }

    @Test
    void editorOkSavesTheScriptUnloadsTheOldOneAndPluginCommandsFillThePluginsMenu() throws Exception {
        // A fresh Help menu, so its first component can only come from the script applied here.
        SwingUtilities.invokeAndWait(() -> BelvaBex.helpMenu = new JMenu("Help"));
        // The onUnload hook marks the map, and the test expects that mark once the second script
        // replaces this one.
        applyInEditor("function onUnload(){ getMap().put('unloaded', 'first'); }");
        String second = "addUserCommand('About Plugin', function(e, p){}, 'help');";
        applyInEditor(second);
        assertEquals(second, AppPrefs.getInstance().getJs());
        assertEquals("first", JSInterface.getMap().get("unloaded"));
        JMenu plugins = (JMenu) BelvaBex.helpMenu.getMenuComponent(0);
        assertEquals("About Plugin", ((JMenuItem) plugins.getMenuComponent(0)).getText());
    }

    @Test
    void evaluateJsOutputReachesTheConsole() throws Exception {
        // An empty script first, so the engine comes from this test and not from a previous one.
        applyInEditor("");
        SwingUtilities.invokeLater(() -> new EvaluateAction().actionPerformed(null));
        JDialog enter = dialog("Enter JS");
        SwingUtilities.invokeAndWait(() -> {
            find(enter, JTextField.class).setText("print('hello console')");
            find(enter, JOptionPane.class).setValue(JOptionPane.OK_OPTION);
        });
        JTextPane text = find(console, JTextPane.class);
        await(() -> text.getText().contains("hello console"));
    }

    @Test
    void aScriptTreeFilterEvaluatesThroughInvokeSafely() throws Exception {
        // The filter tests Make == 'Canon' against the file's Make value, so Canon builds "true"
        // and Nikon "false". The returned key removes it again.
        applyInEditor("var key = addTreeFilter('Make', \"Make == 'Canon'\");");
        ArrayList<String> tags = new ArrayList<>(Arrays.asList("Make"));
        assertEquals(List.of("true"), BelvaBex.buildFilterExpression(BelvaBex.extraFilters, tags, new ArrayList<>(Arrays.asList("Canon"))));
        assertEquals(List.of("false"), BelvaBex.buildFilterExpression(BelvaBex.extraFilters, tags, new ArrayList<>(Arrays.asList("Nikon"))));
        BelvaBex.invokeScript("removeTreeFilter(key)");
        assertTrue(BelvaBex.extraFilters.isEmpty());
    }

    @Test
    void aFailingScriptGivesScriptErrorAndAFilterMissInsteadOfStoppingTheBuild() throws Exception {
        applyInEditor("");
        // invokeSafely returns the text "Script Error" instead of throwing. A JAVASCRIPT filter
        // with the same failing expression builds "false" for the group.
        assertEquals("Script Error", BelvaBex.invokeSafely(new String[] { "Make" }, new String[] { "Canon" }, "Make.noSuchFunction()"));
        Filter filter = new Filter("Make", FilterCondition.JAVASCRIPT, "Make.noSuchFunction()");
        ArrayList<ArrayList<Filter>> groups = new ArrayList<>();
        groups.add(new ArrayList<>(List.of(filter)));
        assertEquals(List.of("false"), BelvaBex.buildFilterExpression(groups, new ArrayList<>(List.of("Make")), new ArrayList<>(List.of("Canon"))));
    }

    @Test
    void aThrowingHookOfTheRhinoEngineDoesNotReachTheCaller() throws Exception {
        applyInEditor("// @scriptengine rhino\nfunction onBuildTree(refresh){ throw 'boom'; }");
        // A hook that throws inside the script gives null here instead of an exception.
        assertNull(BelvaBex.scriptHost.callFunction("onBuildTree", false));
    }

    @Test
    void aBrokenInitScriptShowsTheErrorDialogAndDisablesScripting() throws Exception {
        // A valid function followed by a syntax error. Even though the function comes first, it
        // must not be callable afterwards.
        applyInEditor("function onLoadSettings(){ return 1; }\nthis is not javascript(");
        JDialog error = dialog("Error");
        assertTrue(find(error, JOptionPane.class).getMessage().toString().startsWith("Error running init script"));
        SwingUtilities.invokeAndWait(error::dispose);
        assertNull(BelvaBex.scriptHost.callFunction("onLoadSettings"));
    }

    @Test
    void jdkRhinoFallsBackToNashornOnJava17() throws Exception {
        // The test expects a NashornHost reporting "nashorn" when jdkrhino is asked for.
        applyInEditor("// @scriptengine jdkrhino\n");
        assertTrue(BelvaBex.scriptHost instanceof NashornHost);
        assertEquals("nashorn", BelvaBex.invokeScript("script_engine_name"));
    }

    @Test
    void aGraalReloadWaitsForTheScriptLockBeforeReplacingTheEngine() throws Exception {
        GraalHost host = new GraalHost();
        host.initEngine("", new ArrayList<String>(), null);
        // A second initEngine on another thread, started while this thread holds
        // ScriptBridge.lock.
        Thread reload = new Thread(() -> host.initEngine("", new ArrayList<String>(), null));
        // Held as a loader thread holds it while it evaluates a filter.
        synchronized (ScriptBridge.lock) {
            reload.start();
            LockInfo waitsOn;
            // Polls the thread MX bean until the reload thread is blocked on ScriptBridge.lock
            // itself, matched by identity hash code.
            do {
                Thread.sleep(50);
                waitsOn = ManagementFactory.getThreadMXBean().getThreadInfo(reload.getId()).getLockInfo();
            } while (waitsOn == null || waitsOn.getIdentityHashCode() != System.identityHashCode(ScriptBridge.lock));
            // While the reload waits, the engine in place still evaluates: dec('1/4') gives 0.25.
            assertEquals(0.25, host.evalWithVariables(null, null, "dec('1/4')"));
        }
        reload.join();
    }

    @Test
    void copyTreeToAMissingFolderReportsFailure() {
        // The target folder does not exist, so copyTree must return false.
        assertFalse(JSInterface.copyTree(new FileRef(new DefaultMutableTreeNode("Canon")), new File("target/no-such-folder").getAbsolutePath()));
    }
}
