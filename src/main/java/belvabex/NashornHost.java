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

import org.openjdk.nashorn.api.scripting.JSObject;

/**
 * Script bridge backed by the Nashorn script engine.
 */
public final class NashornHost extends ScriptBridge {
    
    // Nashorn engine factory, loaded reflectively
    private Class factoryClass;

    /**
     * Listener script functions keyed by the function name they listen on; each list keeps
     * registration order and holds no duplicates.
     */
    private final HashMap<String, List<JSObject>> listeners = new HashMap<>();
    /**
     * Compiled scripts keyed by their source text; a script already present is not compiled again.
     */
    private final HashMap<String, CompiledScript> compiledScripts = new HashMap<>();

    /**
     * Construction fails with ClassNotFoundException when the org.openjdk.nashorn factory class
     * cannot be loaded.
     */
    public NashornHost() throws ClassNotFoundException {      
        factoryClass = Class.forName("org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory");
    }

    /**
     * Creates the script engine with the given options, defines the helper
     * functions, loads the *.pgjs scripts of the script folder and runs the
     * init script.
     *
     * @param initScript init script, run with java.awt imported
     * @param options engine options
     * @param scriptDir folder holding *.pgjs scripts, may be null
     */
    @Override
    public final void initEngine(String initScript, ArrayList<String> options, String scriptDir){
        
        // Scripting stays disabled during setup, so callFunction does nothing until every step
        // below has succeeded.
        enabled = false;

        try {
            // Looked up before the retry block, so a missing method is not retried and falls to
            // the outer catch with the engine unchanged.
            Method m = factoryClass.getDeclaredMethod("getScriptEngine", new Class[]{String[].class});

            /*
             initialize the engine
             */
            if (options.size() == 0) {
                // Default options apply only when the caller passes none: optimistic types on and
                // scripting mode. The caller's list is modified in place.
                options.add("-ot=true");
                options.add("-scripting");
            }
            // Built after the defaults are added, so the first attempt uses them.
            String[] opta = options.toArray(new String[options.size()]);

            // If creating the engine fails, it is retried once with -ot=false in place of
            // -ot=true; -ot=false is never added twice. A second failure is only printed, and the
            // engine field is left unchanged.
            try{
            // Wrapping opta in an Object array makes invoke pass it as the one String[] parameter;
            // each attempt uses a fresh factory instance.
            engine = (ScriptEngine) m.invoke(factoryClass.newInstance(), new Object[]{opta});                    
            }catch(Exception ep){
                // retry with optimistic types disabled
             options.remove("-ot=true");
             if(!options.contains("-ot=false")){
                 options.add("-ot=false");
             }
                // Rebuilt because opta still holds the options of the failed attempt.
                opta = options.toArray(new String[options.size()]);
            engine = (ScriptEngine) m.invoke(factoryClass.newInstance(), new Object[]{opta});                    
            }

        } catch (Exception ex) {
            // If engine is still null here, the first eval below throws a NullPointerException,
            // which the second catch turns into the error dialog.
            ex.printStackTrace();
        }
        // Listeners and compiled scripts hold objects of the previous engine, so they are dropped
        // whenever the engine is recreated.
        listeners.clear();
        compiledScripts.clear();
        // Emptied on every call, even when engine creation failed.
        BelvaBex.commands.clear();

        // to allow for more operations without requiring an additional import for each option,
        // the following commands that provide easier access to support classes will be included.
        try {
            // dec turns a fraction string into the reciprocal of its denominator, e.g. "1/250"
            // gives 0.004; only the part after '/' is used. A value without '/' is returned
            // unchanged.
            this.engine.eval("function dec(a){return-1!=a.indexOf('/')?1/a.substring(a.indexOf('/')+1):a}");
            // convertDate expects "YYYY:MM:DD HH:MM:SS" and subtracts 1 from the month because
            // JavaScript months are zero-based.
            this.engine.eval("function convertDate(a){var b=a.split(' ');a=b[0].split(':');b=b[1].split(':');a=a.concat(b);return new Date(a[0],a[1]-1,a[2],a[3],a[4],a[5])};");
            //then we can use any java.awt.* class without the prefix
            String importer="var awtimporter = new JavaImporter(java.awt);with(awtimporter){"+initScript+"}";
            // Global helpers wrapping JSInterface. javaDate subtracts 1900 because the
            // java.util.Date constructor takes the year as an offset from 1900. runnable passes
            // null through unchanged. pgcvt copies a script array into a Java String[] and returns
            // the argument itself if the copy throws.
            this.engine.eval("var JSQueryPainter = Java.type('belvabex.JSQueryPainter');var PGCanvas = Java.type('belvabex.PGCanvas');var Gfx = Java.type('belvabex.Gfx');var JSImagePainter = Java.type('belvabex.JSImagePainter');var CachingPainter = Java.type('belvabex.CachingPainter');var PainterProps = Java.type('belvabex.PainterProps');var JSI = Java.type('belvabex.JSInterface');function javaDate(d){return new java.util.Date(d.getFullYear() - 1900, d.getMonth(), d.getDate(), d.getHours(), d.getMinutes(), d.getSeconds() );}function elapsedTime(d1, d2){return JSI.elapsedTime(javaDate(d1), javaDate(d2));}function runnable(f){if(f == null)return null;return new java.lang.Runnable({run: f});}function background(f1,f2){JSI.background(runnable(f1), runnable(f2));}getNodes = JSI.getNodes;selectNode = JSI.selectNode;function buildTree(useCatalog, f){JSI.buildTree(useCatalog, runnable(f));}showMessage = JSI.showMessage;function request(a, b){if(b===undefined){return JSI.request(a);}else{JSI.requestCallback(a,b);}}getMap = JSI.getMap;setExtensions = JSI.setExtensions;function setPainter(f, id){if(f == null){JSI.setPainter(null, id);}else{JSI.setPainter(f, id);}}getTagValue = JSI.getTagValue;getExifData = JSI.getExifData;setPanelImage = JSI.setPanelImage;getPanelImage = JSI.getPanelImage;getPanelImageProps = JSI.getPanelImageProps;function setThumbnailPainter(f){if(f == null){JSI.setThumbnailPainter(null);}else{JSI.setThumbnailPainter(f);}}function setPreviewPainter(f){if(f == null){JSI.setPreviewPainter(null);}else{JSI.setPreviewPainter(f);}}function addMenuCommand(l,f, m){JSI.addCommand(l, f, m);}function addUserCommand(l,f, m){JSI.addUserCommand(l, f, m);}clearConsole = JSI.clearConsole;function execExifTool(s){return JSI.execExifTool(pgcvt(s));}function execCommand(d, s){return JSI.execCommand(d,pgcvt(s));}function pgcvt(a){var b;try{b=new (Java.type('java.lang.String[]'))(a.length);for(var c=0;c<a.length;c++)b[c]=a[c]}catch(d){b=a}return b;}xzCompress = JSI.xzCompress;xzDecompress = JSI.xzDecompress;function setScanDirs(b, a){JSI.setScanDirs(b, pgcvt(a));}copyTree = JSI.copyTree;importCatalog = JSI.importCatalog;refreshFile = JSI.refreshFile;setStatusText = JSI.setStatusText;setTags = JSI.setTags;addTreeFilter = JSI.addTreeFilter;removeTreeFilter = JSI.removeTreeFilter;registerCallback = JSI.registerCallback;var script_engine_name = 'nashorn';var belvabex_version = 2.75;loadPixelData = JSI.loadPixelData;readFromURL = JSI.readFromURL;");
            // now for arbitrary scripts contained in *.pgjs files of the script folder, in name order.
            if(scriptDir!=null){
                    // A path that does not exist or is not a directory is skipped without error.
                    File scriptFolder = new File(scriptDir);
                    if (scriptFolder.isDirectory()) {
                        // listFiles returns null on an I/O error; the sort then throws and setup
                        // ends in the catch below.
                        File[] files = scriptFolder.listFiles();
                        // File sorts by pathname, so the scripts load in name order and later
                        // files can override earlier definitions.
                        Arrays.sort(files);
                        for (File f : files) {
                            // Only regular files whose names end in ".pgjs" (case-sensitive) are
                            // evaluated.
                            if (f.isFile() && f.getName().endsWith(".pgjs")) {
                                // Each file's full text is evaluated as one script in the shared
                                // engine, so its top-level definitions become global.
                                String script=PhotoUtils.readFileText(f);
                                 // A throw from any file stops the loop, so later files and the
                                 // init script are never evaluated and scripting stays disabled.
                                 this.engine.eval(script);
                            }
                        }
                    }
            }
            // The init script runs last, so it can use the helpers and everything the folder
            // scripts defined, with java.awt classes available unqualified.
            this.engine.eval(importer);
            
            // Reached only when the helpers, every folder script and the init script have
            // evaluated without an exception.
            enabled = true;
        } catch (Exception ex) {
            // Any failure leaves scripting disabled; the dialog is queued on the Swing event
            // thread.
            EventQueue.invokeLater(new ScriptErrorDialog());
            // The engine object created above is kept even though scripting is off.
            ex.printStackTrace();
        }
    }

    /**
     * Calls a previously defined function and notifies the listeners
     * registered for its name.
     *
     * @param funcName invoke this method in the engine environment with it's
     * respective arguments
     * @param args
     * @return the result of this function call
     */
    @Override
    public final Object callFunction(String funcName, Object... args) {

        // Stays null when scripting is disabled, the function is undefined, or the function
        // throws.
        Object result = null;

        // While disabled, neither the function nor its listeners are called, and null is returned.
        if (enabled) {

            try {
                if (args.length == 0) {
                    result = ((Invocable) engine).invokeFunction(funcName);
                } else {
                    result = ((Invocable) engine).invokeFunction(funcName, args);
                }
            } catch (ScriptException ex) {
                // Logged under the ScriptBridge logger name, not this class's; listeners still run
                // afterwards.
                Logger.getLogger(ScriptBridge.class.getName()).log(Level.SEVERE, null, ex);
            } catch (NoSuchMethodException ex) {
                // functions not defined by the scripts are ignored
            }
            
            // b/c they might be listening on a different function name.
            if(listeners.containsKey(funcName)){
                // Listeners run even when the named function is missing or failed; they receive
                // the same arguments with a null this.
                for(JSObject f:listeners.get(funcName)){
                    // Listener return values are discarded. An exception from a listener is not
                    // caught here, so it reaches the caller and skips the listeners after it.
                    f.call(null, args);
                }
            }

        }

        return result;
    }

    /**
     * Registers a script function as a listener for the given function name.
     * A listener that is already registered is not added again.
     *
     * @param funcName
     * @param arg the listening script function
     */
    @Override
    public final void addCallback(String funcName, Object arg) {     
        // Duplicates are detected with equals, so registering the same function again has no
        // effect. The argument must be a JSObject, otherwise the cast throws.
        if(listeners.containsKey(funcName)){
            List<JSObject> ls=listeners.get(funcName);
            for(JSObject o:ls){
                if(o.equals(arg)){
                    return;
                }
            }
            ls.add((JSObject)arg);
        }else{
            ArrayList<JSObject> ls=new ArrayList<>();
            // Each name gets its own list, kept in registration order so listeners run in that
            // order.
            ls.add((JSObject)arg);
            listeners.put(funcName, ls);
        }

    }

    /**
     * Execute script encoded in a String
     *
     * @param argName names of the variables to set, may be null
     * @param args values of the variables
     * @param script
     * @return result of JS execution
     */
    @Override
    public final Object evalWithVariables(String[] argName, String[] args, String script) {

        try {

            CompiledScript cs;
            // The full text is the key, so only identical text reuses a compiled script; entries
            // accumulate until the next initEngine.
            if((cs=compiledScripts.get(script))==null){
            // A compile failure puts nothing in the cache, so the same text is compiled again on
            // the next call.
            cs= ((Compilable) engine).compile(script);             
            compiledScripts.put(script, cs);
            }
             
            // Names and values are paired by index, so args must be at least as long as argName.
            // The variables are left in the engine scope after evaluation.
            if (argName != null) {
                for (int i = 0; i < argName.length; i++) {
                    // put writes to the engine scope, which cs.eval() reads. A shorter args array
                    // throws here and the call returns "Script Error".
                    engine.put(argName[i], args[i]);
                }
            }

            // Any compile or run failure returns the string "Script Error" instead of throwing.
            return cs.eval();

        } catch (Exception ex) {
            // This is a catch all for out of the ordinary events, such as a compile failure.
            return "Script Error";
        }
    }

}
