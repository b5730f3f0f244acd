/*
 * Builds a Nashorn engine by reflection, then evaluates in order: two helpers, bindings that
 * expose application Java types and JSInterface methods as script globals, any .pgjs files from an
 * optional directory, and the user script. initEngine must run before the other methods: it
 * replaces the engine, empties the listener and compiled-script maps, and sets the enabled flag
 * that callFunction checks. callFunction invokes a top-level script function by name, then every
 * listener addCallback stored for that name. evalWithVariables compiles and caches script text,
 * then runs it with injected string variables.
 */
package belvabex;

import java.awt.EventQueue;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.script.Compilable;
import javax.script.CompiledScript;
import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptException;

import jdk.nashorn.api.scripting.JSObject;

/** nashorn script host */
public final class NashornLegacyHost extends ScriptBridge {
    /**
     * Resolved by name in the constructor, so the constructor throws ClassNotFoundException when
     * the Nashorn factory class is absent at runtime.
     */
    private Class engineFactoryClass;

    public NashornLegacyHost() throws ClassNotFoundException {
        super();
        engineFactoryClass = Class.forName("jdk.nashorn.api.scripting.NashornScriptEngineFactory");
    }

    /** listeners registered for invoke-style callbacks
        stored as arrays-of-js-functions, called from the respective invoke methods. */
    private final HashMap<String, List<JSObject>> listeners = new HashMap<>();

    /** compiled script storage, keyed by the script's text */
    private final HashMap<String, CompiledScript> compiledScripts = new HashMap<>();

    /* (non-Javadoc)
     * @see belvabex.ScriptBridge#initEngine(java.lang.String, java.util.ArrayList, java.lang.String)
     */
    @Override
    public final void initEngine(String js, ArrayList<String> args, String additionalScriptPath) {
        // Scripting stays disabled during setup, so callFunction does nothing. It is set back to true
        // only when every evaluation below succeeds.
        enabled = false;
        try {
            // The factory's getScriptEngine(String[]) overload is used so that option strings can
            // be passed. An empty args list gets the defaults -ot=true and -scripting, which are
            // added to the caller's own list.
            Method getScriptEngine = engineFactoryClass.getDeclaredMethod("getScriptEngine", String[].class);
            if(args.size() == 0){
                args.add("-ot=true");
                args.add("-scripting");
            }
            String[] strings = args.toArray(new String[args.size()]);
            try{
                // The (Object) cast makes reflection pass the array as the single String[]
                // argument rather than spreading it as the argument list.
                this.engine = (ScriptEngine) getScriptEngine.invoke(engineFactoryClass.newInstance(), (Object) strings );
            } catch(Exception e){
                // retry without optimistic types
                args.remove("-ot=true");
                // The retry turns optimistic types off without adding a duplicate flag; for
                // example, [-ot=true, -scripting] becomes [-scripting, -ot=false].
                if(! args.contains("-ot=false"))
                    args.add("-ot=false");
                strings = args.toArray(new String[args.size()]);
                this.engine = (ScriptEngine) getScriptEngine.invoke(engineFactoryClass.newInstance(), (Object) strings );
            }
        } catch (Exception e) {
            // If both attempts fail, engine keeps its earlier value. When that value is null, the
            // first eval below throws and ends in the error path at the end.
            e.printStackTrace();
        }
        //reset listeners, compiled scripts and script data
        listeners.clear();
        // Clearing on every setup drops the listeners, commands and compiled scripts that the
        // previous script created.
        compiledScripts.clear();
        BelvaBex.commands.clear();
        try {
            // dec turns a fraction string into a number using only the part after the slash; for
            // example, "1/250" gives 1/250 = 0.004. A value without a slash is returned unchanged.
            engine.eval(
            "function dec(a){"
                + "return-1!=a.indexOf('/')?1/a.substring(a.indexOf('/')+1):a}");
            // convertDate splits a "year:month:day hour:minute:second" string on the space and
            // colons into six parts. It subtracts 1 from the month because JavaScript Date months
            // start at zero.
            engine.eval(
                "function convertDate(a){"
                    + "var b=a.split(' ');a=b[0].split(':');b=b[1].split(':');a=a.concat(b);"
                    + "return new Date(a[0],a[1]-1,a[2],a[3],a[4],a[5])};");
            // Wrapping the user script in with(JavaImporter(java.awt)) lets it name AWT classes
            // unqualified. It is evaluated last, after the bindings below and any extra files, so
            // it can call them.
            js = "var awtimporter = new JavaImporter(java.awt);with(awtimporter){" + js + "}";
            // Java bindings and helper functions available to scripts
            engine.eval(
                    "var JSQueryPainter = Java.type('belvabex.JSQueryPainter');"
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
                    + "function runnable(f){"
                    + "if(f == null)return null;"
                    + "return new java.lang.Runnable({run: f});}"
                    + "function background(f1,f2){"
                    + "JSI.background(runnable(f1), runnable(f2));}"
                    + "getNodes = JSI.getNodes;"
                    + "selectNode = JSI.selectNode;"
                    + "function buildTree(useCatalog, f){"
                    + "JSI.buildTree(useCatalog, runnable(f));}"
                    + "showMessage = JSI.showMessage;"
                    + "function request(a, b){"
                    + "if(b===undefined){"
                    + "return JSI.request(a);"
                    + "}else{"
                    + "JSI.requestCallback(a,b);}}"
                    + "getMap = JSI.getMap;"
                    + "setExtensions = JSI.setExtensions;"
                    + "function setPainter(f, id){"
                    + "if(f == null){"
                    + "JSI.setPainter(null, id);"
                    + "}else{"
                    + "JSI.setPainter(f, id);"
                    + "}}"
                    + "getTagValue = JSI.getTagValue;"
                    + "getExifData = JSI.getExifData;"
                    + "setPanelImage = JSI.setPanelImage;"
                    + "getPanelImage = JSI.getPanelImage;"
                    + "getPanelImageProps = JSI.getPanelImageProps;"
                    + "function setThumbnailPainter(f){"
                    + "if(f == null){"
                    + "JSI.setThumbnailPainter(null);"
                    + "}else{"
                    + "JSI.setThumbnailPainter(f);"
                    + "}}"
                    + "function setPreviewPainter(f){"
                    + "if(f == null){"
                    + "JSI.setPreviewPainter(null);"
                    + "}else{"
                    + "JSI.setPreviewPainter(f);}}"
                    + "function addMenuCommand(l,f, m){"
                    + "JSI.addCommand(l, f, m);}"
                    + "function addUserCommand(l,f, m){"
                    + "JSI.addUserCommand(l, f, m);}"
                    + "clearConsole = JSI.clearConsole;"
                    + "function execExifTool(s){"
                    + "return JSI.execExifTool(pgcvt(s));}"
                    + "function execCommand(d, s){"
                    + "return JSI.execCommand(d,pgcvt(s));}"
                    + "function pgcvt(a){"
                    + "var b;"
                    + "try{"
                    + "b=new (Java.type('java.lang.String[]'))(a.length);"
                    + "for(var c=0;c<a.length;c++)b[c]=a[c]"
                    + "}catch(d){"
                    + "b=a"
                    + "}return b;}"
                    + "xzCompress = JSI.xzCompress;"
                    + "xzDecompress = JSI.xzDecompress;"
                    + "function setScanDirs(b, a){"
                    + "JSI.setScanDirs(b, pgcvt(a));}"
                    + "copyTree = JSI.copyTree;"
                    + "importCatalog = JSI.importCatalog;"
                    + "refreshFile = JSI.refreshFile;"
                    + "setStatusText = JSI.setStatusText;"
                    + "setTags = JSI.setTags;"
                    + "addTreeFilter = JSI.addTreeFilter;"
                    + "removeTreeFilter = JSI.removeTreeFilter;"
                    + "registerCallback = JSI.registerCallback;"
                    + "var script_engine_name = 'nashorn';"
                    + "var belvabex_version = 2.75;"
                    + "loadPixelData = JSI.loadPixelData;"
                    + "readFromURL = JSI.readFromURL;"
            );
            // Extra scripts are the regular files ending in .pgjs directly in this directory,
            // evaluated in sorted path order before the user script.
            if(additionalScriptPath != null){
                File dir = new File(additionalScriptPath);
                if(dir.isDirectory()){
                    File[] files = dir.listFiles();
                    Arrays.sort(files);
                    for(File f : files){
                        if(f.isFile() && f.getName().endsWith(".pgjs")){
                            engine.eval(PhotoUtils.readFileText(f));
                        }
                    }
                }
            }
            engine.eval(js);
            enabled = true;
        } catch (Exception e) {
            // invokeLater queues the error dialog on the event dispatch thread, whichever thread
            // runs initEngine; enabled stays false.
            EventQueue.invokeLater(new ScriptInitErrorDialog());
            e.printStackTrace();
        }
    }

    /* (non-Javadoc)
     * @see belvabex.ScriptBridge#callFunction(java.lang.String, java.lang.Object[])
     */
    @Override
    public final Object callFunction(String functionName, Object... parameters) {
        Object out = null;
        // While disabled, nothing is invoked, no listeners run and the result is null.
        if (enabled) {
            try {
                if (parameters.length == 0) {
                    out = ((Invocable) engine).invokeFunction(functionName);
                } else {
                    out = ((Invocable) engine).invokeFunction(functionName, parameters);
                }
            } catch (ScriptException ex) {
                // A script error is logged and leaves the result null; listeners for the name
                // still run afterwards.
                Logger.getLogger(ScriptBridge.class.getName()).log(Level.SEVERE, null, ex);
            } catch (NoSuchMethodException ex) {
                // functions the script does not define are ignored
            }
            // Listeners run after the script function, even when the script defines no function of
            // that name. Each receives the same parameters with a null this. Their return values
            // are dropped, so only the script function's result is returned.
            if (listeners.containsKey(functionName)) {
                //explicitly ignored return value.
                for (JSObject s : listeners.get(functionName)) {
                    s.call(null, parameters);
                }
            }
        }
        return out;
    }

    /**
     * Stores a js listener function, to be called when "functionName" is invoked.
     * @see belvabex.ScriptBridge#addCallback(java.lang.String, java.lang.Object)
     */
    @Override
    public final void addCallback(String functionName, Object fun) {
        // A function equal to one already registered under the name is not added again, so it runs
        // once per callFunction.
        if (listeners.containsKey(functionName)) {
            List<JSObject> al = listeners.get(functionName);
            for (JSObject o : al) {
                if (o.equals(fun)) {
                    //already registered
                    return;
                }
            }
            // A value that is not a JSObject fails this cast with ClassCastException and is not
            // stored.
            al.add((JSObject) fun);
        } else {
            ArrayList<JSObject> functions = new ArrayList<>();
            functions.add((JSObject) fun);
            listeners.put(functionName, functions);
        }
    }

    /* (non-Javadoc)
     * @see belvabex.ScriptBridge#evalWithVariables(java.lang.String[], java.lang.String[], java.lang.String)
     */
    @Override
    public final Object evalWithVariables(String[] argNames, String[] argVals, String js) {
        try {
            CompiledScript script;
            // Compiled scripts are cached by their text, and the cache is cleared on each setup.
            if ((script = compiledScripts.get(js)) == null) {
                // The cache key is the exact script text, so any textual difference compiles a new
                // entry.
                script = ((Compilable) engine)
                        .compile(js);
                compiledScripts.put(js, script);
            }
            if (argNames != null) {
                // Each argVals entry is paired with argNames by index. The values are put into the
                // engine's bindings and stay defined for later evaluations.
                for (int i = 0; i < argNames.length; i++) {
                    engine.put(argNames[i], argVals[i]);
                }
            }
            return script.eval();

        } catch (Exception ex) {
        }
        // Any exception, including a compile error or an argVals array shorter than argNames,
        // returns the string "Script Error" instead of propagating.
        return "Script Error";
    }
}
