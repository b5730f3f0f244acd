/*
 * Hosts user scripts on the JDK's javax.script JavaScript engine. initEngine builds a fresh engine
 * and defines helper functions and short names for JSInterface methods. It then evaluates each
 * ".pgjs" file in the script directory in sorted order, then the preference script, and only after
 * all of these succeeds does it set enabled. callFunction invokes a named script function and then
 * every listener registered for that name through addCallback.
 */
package belvabex;

import java.awt.EventQueue;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.script.Invocable;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.script.SimpleBindings;

import sun.org.mozilla.javascript.internal.Function;

public final class JdkRhinoHost
extends ScriptBridge
{
    /**
     * Kept across initEngine calls; each call asks it for a new engine.
     */
    private final ScriptEngineManager scriptManager =
    new ScriptEngineManager();

    /**
     * Script function name to its listener functions, in registration order, with duplicates
     * skipped by addCallback.
     */
    private final HashMap<String, List<Function>> listeners =
    new HashMap<String, List<Function>>();

    @Override
    public final void initEngine( String js, ArrayList<String> options,
        String jsdir )
    {
        // Cleared first, so callFunction ignores calls while the engine is rebuilt and after a
        // failed build.
        enabled = false;

        engine = scriptManager.getEngineByName( "javascript" );
        listeners.clear();
        // Listeners and commands belong to the previous engine's scripts, so they are dropped
        // before new scripts can register fresh ones.
        BelvaBex.commands.clear();

        try
        {
            // dec returns 1 divided by the text after a '/', e.g. "1/250" gives 0.004, and returns
            // its argument unchanged when there is no '/'. convertDate splits "Y:M:D h:m:s" text
            // at the space and colons and subtracts one from the month, since JavaScript months
            // count from zero.
            engine.eval( "function dec(a){return-1!=a.indexOf('/')?1/a.substring(a.indexOf('/')+1):a}" );
            engine.eval( "function convertDate(a){var b=a.split(' ');a=b[0].split(':');b=b[1].split(':');a=a.concat(b);return new Date(a[0],a[1]-1,a[2],a[3],a[4],a[5])};" );

            // The js argument is replaced by the preference script from AppPrefs, wrapped in a
            // with block so java.awt classes can be named without qualification.
            js = "var awtimporter = new JavaImporter(java.awt);" +
            "with(awtimporter){" + AppPrefs.getInstance().getJs() + "}";

            String jsBuild =
            "importPackage(Packages.belvabex);" +
            "var jsimporter = new JavaImporter(Packages.belvabex);" +
            "with(jsimporter){" +
            "var JSI = JSInterface;" +
            "function runnable(f){if(f == null)return null;return new java.lang.Runnable({run: f});}" +
            "function background(f1,f2){JSI.background(runnable(f1), runnable(f2));}" +
            "function javaDate(d){return new java.util.Date(d.getFullYear() - 1900, d.getMonth(), d.getDate(), d.getHours(), d.getMinutes(), d.getSeconds() );}" +
            "function elapsedTime(d1, d2){return ''+JSI.elapsedTime(javaDate(d1), javaDate(d2));}" +
            "getNodes = JSI.getNodes;" +
            "selectNode = JSI.selectNode;" +
            "function buildTree(useCatalog, f){JSI.buildTree(useCatalog, runnable(f));}" +
            "showMessage = JSI.showMessage;" +
            "function request(a, b){if(b===undefined){return JSI.request(a);}else{JSI.requestCallback(a,b);}}" +
            "getMap = JSI.getMap;" +
            "setExtensions = JSI.setExtensions;" +
            "function setPainter(f, id){if(f == null){JSI.setPainter(null, id);}else{JSI.setPainter(f, id);}}" +
            "getTagValue = JSI.getTagValue;" +
            "getExifData = JSI.getExifData;" +
            "setPanelImage = JSI.setPanelImage;" +
            "getPanelImage = JSI.getPanelImage;" +
            "getPanelImageProps = JSI.getPanelImageProps;" +
            "function setThumbnailPainter(f){if(f == null){JSI.setThumbnailPainter(null);}else{JSI.setThumbnailPainter(f);}}" +
            "function setPreviewPainter(f){if(f == null){JSI.setPreviewPainter(null);}else{JSI.setPreviewPainter(f);}}" +
            "function addMenuCommand(l,f, m){JSI.addCommand(l, f, m);}" +
            "function addUserCommand(l,f, m){JSI.addUserCommand(l, f, m);}" +
            "clearConsole = JSI.clearConsole;" +
            "function execExifTool(s){return JSI.execExifTool(pgcvt(s));}" +
            "function execCommand(d, s){return JSI.execCommand(d,pgcvt(s));}" +
            "function pgcvt(a){var b;try{b=new (Java.type('java.lang.String[]'))(a.length);for(var c=0;c<a.length;c++)b[c]=a[c]}catch(d){b=a}return b;}" +
            "xzCompress = JSI.xzCompress;" +
            "xzDecompress = JSI.xzDecompress;" +
            "function setScanDirs(b, a){JSI.setScanDirs(b, pgcvt(a));}" +
            "copyTree = JSI.copyTree;" +
            "importCatalog = JSI.importCatalog;" +
            "refreshFile = JSI.refreshFile;" +
            "setStatusText = JSI.setStatusText;" +
            "setTags = JSI.setTags;" +
            "readFromURL = JSI.readFromURL;" +
            "evalJS = JSI.evalJS;" +
            "addTreeFilter = JSI.addTreeFilter;" +
            "removeTreeFilter = JSI.removeTreeFilter;" +
            "registerCallback = JSI.registerCallback;" +
            "loadPixelData = JSI.loadPixelData;" +
            "function load(a){a=1<a.indexOf(':')?readFromURL(a):readFromURL('file:///'+a);evalJS(a)};" +
            "var script_engine_name = 'jdkrhino';" +
            "var belvabex_version = 2.75;" +
            "}";

            engine.eval( jsBuild );

            if ( (jsdir != null) )
            {
                File dir = new File( jsdir );

                if ( dir.isDirectory() )
                {
                    File[] files = dir.listFiles();

                    // Sorting fixes the load order by path name; if listFiles returns null, the
                    // sort throws and the catch below handles it like a script error.
                    Arrays.sort( files );

                    for ( File pgjs : files )
                    {
                        // Only regular files whose name ends in ".pgjs" are evaluated;
                        // subdirectories are not searched.
                        if ( pgjs.isFile() && pgjs.getName().endsWith( ".pgjs" ) )
                        {
                            engine.eval( PhotoUtils.readFileText( pgjs ) );
                        }
                    }
                }
            }

            // The preference script runs last, so it can use every helper and anything the ".pgjs"
            // files defined.
            engine.eval( js );

            enabled = true;
        }
        catch ( Exception failed )
        {
            // The dialog is posted to the event thread; enabled stays false, so later callFunction
            // calls return null.
            EventQueue.invokeLater( new ScriptErrorRunnable() );
            failed.printStackTrace();

            return;
        }
    }

    /**
     * Runs source in the engine's global scope; unlike evalWithVariables, a ScriptException
     * reaches the caller.
     */
    public final void evalScript( String js ) throws ScriptException
    {
        engine.eval( js );
    }

    /**
     * listenerFunc must be a Rhino Function, or the cast throws ClassCastException; adding a
     * function equal to one already registered for the name does nothing.
     */
    @Override
    public final void addCallback( String funcName, Object listenerFunc )
    {
        Iterator<Function> iter;

        if ( this.listeners.containsKey( funcName ) )
        {
            List<Function> currentListeners =
            this.listeners.get( funcName );

            for ( iter = currentListeners.iterator(); iter.hasNext(); )
            {
                if ( iter.next().equals( listenerFunc ) ) { return; }
            }

            currentListeners.add( (Function) listenerFunc );
        }
        else
        {
            ArrayList<Function> newListeners =
            new ArrayList<Function>();

            newListeners.add( (Function) listenerFunc );

            this.listeners.put( funcName, newListeners );
        }
    }

    /**
     * Returns the named function's result, or null when disabled, when no such function exists, or
     * when it throws (which is logged). Listeners for the name still run in the last two cases.
     */
    @Override
    public final Object callFunction( String func, Object... args )
    {
        Object result = null;

        if ( enabled )
        {
            try
            {
                if ( args.length == 0 )
                {
                    result = ((Invocable) engine).invokeFunction( func );
                }
                else
                {
                    result = ((Invocable) engine).invokeFunction( func, args );
                }
            }
            catch ( ScriptException failed )
            {
                Logger.getLogger(
                    ScriptBridge.class.getName() ).log(
                    Level.SEVERE, null, failed );
            }
            catch ( NoSuchMethodException ignored ) {}

            if ( this.listeners.containsKey( func ) )
            {
                List<Function> currentListeners =
                this.listeners.get( func );

                // Arguments are passed as values bound to pgarg0, pgarg1, ..., whose names are
                // joined into the source that calls each listener, e.g. "pgarg0, pgarg1".
                String evalStr = "";

                for ( int c = 0; c < args.length; c++ )
                {
                    evalStr += "pgarg" + c;

                    if ( c < args.length - 1 ) { evalStr += ", "; }
                }

                for ( Function listener : currentListeners )
                {
                    SimpleBindings bindings = new SimpleBindings();

                    // Fresh bindings map the function's name to this listener, so the evaluated
                    // call invokes the listener rather than the global function; e.g. "onLoad"
                    // with two arguments evaluates "onLoad(pgarg0, pgarg1);". A listener that
                    // throws is ignored, and the rest still run.
                    bindings.put( func, listener );

                    for ( int c = 0; c < args.length; c++ )
                    {
                        bindings.put( "pgarg" + c, args[c] );
                    }

                    try
                    {
                        engine.eval( func + "(" + evalStr + ");", bindings );
                    }
                    catch ( ScriptException ignored ) {}
                }
            }
        }

        return result;
    }

    /**
     * Puts each key into the engine with the value at the same index, so vals must be at least as
     * long as keys, and the variables stay set after the call. A null keys array skips binding.
     * Any exception is printed and null is returned.
     */
    @Override
    public final Object evalWithVariables( String[] keys, String[] vals,
        String eval )
    {
        Object result = null;

        try
        {
            if ( keys != null )
            {
                for ( int c = 0; c < keys.length; c++ )
                {
                    engine.put( keys[c], vals[c] );
                }
            }

            result = engine.eval( eval );
        }
        catch ( Exception failed )
        {
            failed.printStackTrace();
        }

        return result;
    }
}
