/*
 * Runs the user's JavaScript on a graal.js ScriptEngine. initEngine builds a new engine under the
 * inherited lock, defines helper functions that forward to JSInterface, evaluates the .pgjs files
 * and then the init script, and sets the thumbnail thread count. callFunction calls a named script
 * function and then the Java callbacks registered under that name; evalWithVariables runs short
 * snippets with string variables through a compile cache. callFunction does nothing until a run of
 * initEngine has completed.
 */
package belvabex;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.script.Compilable;
import javax.script.CompiledScript;
import javax.script.Invocable;
import javax.script.ScriptContext;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import java.awt.EventQueue;

/**
 * Hosts one graal.js engine behind the shared ScriptBridge lock. It keeps Java callbacks per
 * script function name and caches compiled snippets. initEngine rebuilds all of this.
 */
public final class GraalHost extends ScriptBridge {

    private final ScriptEngineManager scriptEngineManager;
    /**
     * Maps a script function name to its callbacks in registration order, with no two equal
     * entries; initEngine empties it, so registrations made before a re-init are dropped.
     */
    private final HashMap<String, List<Callback>> callbacksByName;
    /**
     * Keyed by the script text. Cleared on every re-initialisation, because compiled scripts
     * belong to the old engine.
     */
    private final HashMap<String, CompiledScript> compiledScripts;

    public GraalHost() {
        scriptEngineManager = new ScriptEngineManager();
        callbacksByName = new HashMap<>();
        compiledScripts = new HashMap<>();
    }

    /**
     * obj must be a Callback or the cast throws. Adding an equal callback twice under one name
     * keeps a single entry, while the same callback may sit under several names.
     */
    @Override
    public final void addCallback(String funcName, Object obj) {
        Callback cb = (Callback) obj;
        if (callbacksByName.containsKey(funcName)) {
            List<Callback> cblist = callbacksByName.get(funcName);
            for (Callback c : cblist)
                if (c.equals(cb))
                    return;
            cblist.add(cb);
        } else {
            ArrayList<Callback> cblist = new ArrayList<>();
            cblist.add(cb);
            callbacksByName.put(funcName, cblist);
        }
    }

    @Override
    public final void initEngine(String js, ArrayList<String> options, String scriptsDir) {
        // Cleared first so callFunction does nothing while the engine is replaced. It stays false if
        // anything below throws.
        enabled = false;
        // The engine and its maps are replaced under the lock, so a call running on another
        // thread finishes on the old engine first.
        synchronized (lock) {
            // A new engine each time, so definitions from the previous script cannot carry over;
            // if graal.js is not available the lookup yields null, and the next engine call throws
            // into the catch below.
            engine = scriptEngineManager.getEngineByName("graal.js");
            callbacksByName.clear();
            compiledScripts.clear();
            // The shared command collection is emptied in the same step, so it starts empty for
            // the scripts evaluated below.
            BelvaBex.commands.clear();

            try {
                // The scripts below use Nashorn's Java access (Java.type, JavaImporter, new
                // java.lang.Runnable({...})), which graal.js gives in its Nashorn mode.
                engine.getBindings(ScriptContext.ENGINE_SCOPE).put("polyglot.js.nashorn-compat", true);
                // Helpers for fraction values and EXIF date strings.
                engine.eval("function dec(a){return-1!=a.indexOf('/')?1/a.substring(a.indexOf('/')+1):a}");
                // convertDate splits a "Y:M:D h:m:s" string on the space and the colons and builds
                // a local Date, subtracting one from the month because JavaScript months start at
                // 0. dec turns "1/250" into 1/250 = 0.004 and passes text without a slash
                // unchanged.
                engine.eval("function convertDate(a){var b=a.split(' ');a=b[0].split(':');b=b[1].split(':');a=a.concat(b);return new Date(a[0],a[1]-1,a[2],a[3],a[4],a[5])};");

                StringBuilder bldr = new StringBuilder();
                // Wrapping the script in with(JavaImporter(java.awt)) lets it name java.awt
                // classes such as Color without a package; the marker search below runs on this
                // wrapped text.
                bldr.append("var awtimporter = new JavaImporter(java.awt);with(awtimporter){").append(js).append("}");
                js = bldr.toString();

                // Defined before any user script runs, so the .pgjs files and the init script can
                // call them. javaDate subtracts 1900 because java.util.Date's constructor takes
                // years since 1900; runnable wraps a JS function as a Runnable and keeps null as
                // null; pgcvt copies a JS array into a Java String[] and returns the input as is
                // if that fails; pgEval declares each name as a quoted string before evaluating
                // func.
                engine.eval("var JSQueryPainter = Java.type('belvabex.JSQueryPainter');"
                        + "var PGCanvas = Java.type('belvabex.PGCanvas');"
                        + "var Gfx = Java.type('belvabex.Gfx');"
                        + "var JSImagePainter = Java.type('belvabex.JSImagePainter');"
                        + "var CachingPainter = Java.type('belvabex.CachingPainter');"
                        + "var PainterProps = Java.type('belvabex.PainterProps');"
                        + "var JSI = Java.type('belvabex.JSInterface');"

                        + "function javaDate(d){"
                        + "return new java.util.Date(d.getFullYear() - 1900, d.getMonth(), d.getDate(), d.getHours(), d.getMinutes(), d.getSeconds() );}"
                        + "function elapsedTime(d1, d2){"
                        + "return JSI.elapsedTime(javaDate(d1), javaDate(d2));}"
                        + "function runnable(f){if(f == null)return null;return new java.lang.Runnable({run: f});}"
                        + "function background(f1,f2){JSI.background(runnable(f1), runnable(f2));}"
                        + "getNodes = JSI.getNodes;"
                        + "selectNode = JSI.selectNode;"
                        + "function buildTree(useCatalog, f){JSI.buildTree(useCatalog, runnable(f));}"
                        + "showMessage = JSI.showMessage;"

                        + "request = JSI.requestCallback;"
                        + "getMap = JSI.getMap;"
                        + "setExtensions = JSI.setExtensions;"
                        + "function setPainter(f, id){if(f == null){JSI.setPainter(null, id);}else{JSI.setPainter(f, id);}}"
                        + "getTagValue = JSI.getTagValue;"
                        + "getExifData = JSI.getExifData;"
                        + "setPanelImage = JSI.setPanelImage;"
                        + "getPanelImage = JSI.getPanelImage;"
                        + "getPanelImageProps = JSI.getPanelImageProps;"
                        + "function setThumbnailPainter(f){if(f == null){JSI.setThumbnailPainter(null);}else{JSI.setThumbnailPainter(f);}}"
                        + "function setPreviewPainter(f){if(f == null){JSI.setPreviewPainter(null);}else{JSI.setPreviewPainter(f);}}"
                        + "function addMenuCommand(l,f,m){if(m==undefined){JSI.addCommand(l, f, 'undefined');}else{JSI.addCommand(l,f,m);}}"
                        + "function addUserCommand(l,f,m){if(m==undefined){JSI.addUserCommand(l,f,'undefined');}else{JSI.addUserCommand(l, f, m);}}"
                        + "clearConsole = JSI.clearConsole;"
                        + "function execExifTool(s){return JSI.execExifTool(pgcvt(s));}"
                        + "function execCommand(d, s){return JSI.execCommand(d,pgcvt(s));}"
                        + "function pgcvt(a){" // Convert to Java String[].
                        + "var b;"
                        + "try{"
                        + "b=new (Java.type('java.lang.String[]'))(a.length);"
                        + "for(var c=0;c<a.length;c++)b[c]=a[c]"
                        + "}catch(d){b=a}"
                        + "return b;"
                        + "}"
                        + "xzCompress = JSI.xzCompress;"
                        + "xzDecompress = JSI.xzDecompress;"
                        + "function setScanDirs(b, a){JSI.setScanDirs(b, pgcvt(a));}"
                        + "copyTree = JSI.copyTree;"
                        + "importCatalog = JSI.importCatalog;"
                        + "refreshFile = JSI.refreshFile;"
                        + "setStatusText = JSI.setStatusText;"
                        + "setTags = JSI.setTags;"
                        + "addTreeFilter = JSI.addTreeFilter;"
                        + "removeTreeFilter = JSI.removeTreeFilter;"
                        + "registerCallback = JSI.registerGraalCallback;"
                        + "var script_engine_name = 'graal.js';"
                        + "var belvabex_version = 2.75;"
                        + "loadPixelData = JSI.loadPixelData;"
                        + "function pgEval(vars,vals,func){if(vars!=null){for(var i=0;i<vars.length;i++){eval('var '+vars[i]+' = \\''+vals[i]+'\\'');}}return eval(func);}"
                        + "readFromURL = JSI.readFromURL;");

                // Load the .pgjs scripts from the scripts directory.
                if (scriptsDir != null) {
                    File f = new File(scriptsDir);
                    if (f.isDirectory()) {
                        File[] scriptlist = f.listFiles();
                        // Sorting by path gives alphabetical load order, so a later file can
                        // redefine an earlier file's functions; only files directly inside the
                        // directory are read.
                        Arrays.sort(scriptlist);
                        for (File sf : scriptlist) {
                            // Only regular files whose names end in lower-case .pgjs are
                            // evaluated.
                            if (sf.isFile() && sf.getName().endsWith(".pgjs")) {
                                engine.eval(PhotoUtils.readFileText(sf));
                            }
                        }
                    }
                }

                // The init script runs last, after every .pgjs file, so it can use and override
                // their definitions.
                engine.eval(js);

                // The marker is found anywhere in the text, including a comment. Its presence
                // limits thumbnail rendering to one thread instead of four. The loaders are stopped
                // on the event thread, and the next thumbnails start the new count.
                if (js.indexOf("NOTTHREADSAFE") != -1) {
                    // Set thumbnail threads to 1.
                    EventQueue.invokeLater(() -> ThumbnailPanel.getInstance().clearThumbs(false));
                    ThumbnailPanel.setThumbThreads(1);
                } else {
                    EventQueue.invokeLater(() -> ThumbnailPanel.getInstance().clearThumbs(false));
                    ThumbnailPanel.setThumbThreads(4);
                }

                // Set only after every step succeeded. After a failure, callFunction stays a no-op until
                // the next successful init.
                enabled = true;
            } catch (Exception e) {
                // Swing dialogs belong on the event thread, so the dialog is queued; enabled stays
                // false and the stack trace goes to the console.
                EventQueue.invokeLater(new InitErrorDialog());
                e.printStackTrace();
            }
        }
    }

    @Override
    public final Object callFunction(String functionName, Object... args) {
        Object result = null;
        if (enabled) {
            synchronized (lock) {
                try {
                    if (args.length == 0) {
                        result = ((Invocable) engine).invokeFunction(functionName);
                    } else {
                        result = ((Invocable) engine).invokeFunction(functionName, args);
                    }
                } catch (ScriptException ex) {
                    Logger.getLogger(ScriptBridge.class.getName()).log(Level.SEVERE, null, ex);
                } catch (NoSuchMethodException ex) {
                    // Functions the script does not define are ignored.
                }

                // Run callback hooks.
                if (callbacksByName.containsKey(functionName)) {
                    List<Callback> cblist = callbacksByName.get(functionName);
                    for (Callback c : cblist) {
                        c.execute(args);
                    }
                }
            }
        }
        return result;
    }

    @Override
    public final Object evalWithVariables(String[] vars, String[] data, String script) {
        synchronized (ScriptBridge.lock) {
            try {
                CompiledScript compiledScript = compiledScripts.get(script);
                if (compiledScript == null) {
                    compiledScript = ((Compilable) engine).compile(script);
                    compiledScripts.put(script, compiledScript);
                }
                if (vars != null) {
                    for (int i = 0; i < vars.length; i++) {
                        engine.put(vars[i], data[i]);
                    }
                }
                return compiledScript.eval();
            } catch (Exception e) {
                return "Script Error";
            }
        }
    }

}
