/*
 * Hosts the Rhino JavaScript engine, with one shared scope built by initEngine: helper functions,
 * JavaScript wrappers over JSInterface, the directory's .pgjs files in sorted order, then the init
 * script. Only a load with no exception sets enabled. runScript and evalWithVariables evaluate
 * more code in that scope. callFunction runs a named global function plus the handlers added
 * through addCallback. Each method that runs code enters a Rhino Context on the calling thread and
 * exits it in a finally block.
 */
package belvabex;

import java.awt.EventQueue;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;

public final class RhinoHost extends ScriptBridge
{
	/**
	 * Extra handlers per function name, run after the global function of that name; initEngine
	 * clears them.
	 */
	private HashMap<String, List<Function>> functionHandlers = new HashMap<String, List<Function>>();
	
	/**
	 * Set by initEngine and reused by runScript; callFunction and evalWithVariables reuse only the
	 * language version and always run interpreted at level -1.
	 */
	private int languageVersion, optLevel;
	private Scriptable scope;
	
	/**
	 * Runs extra script text in the shared scope with the settings saved by initEngine.
	 */
	public final void runScript(String fileText)
	{
		// Exceptions are not caught here, so an error in a .pgjs file reaches initEngine's catch
		// and leaves scripting disabled.
		Context context = Context.enter();
		context.setOptimizationLevel(optLevel);
		context.setLanguageVersion(languageVersion);
	  try
		{
			// With java.awt and belvabex imported, script code can name their classes without
			// package prefixes.
			String wrapper = "var awtimporter = new JavaImporter(Packages.java.awt, Packages.belvabex);with(awtimporter){" + fileText + "}";
			context.evaluateString(scope, wrapper, "", 1, null);
		}
		finally
		{
			Context.exit();
		}
	}
	
	@Override
	public final void initEngine(String initScript, ArrayList<String> options, String scriptDirectory)
	{
		// Scripting stays disabled during the load, so callFunction does nothing until the init
		// script has run without error; after a failure it stays disabled.
		enabled = false;
		// Commands and callback handlers from earlier scripts are dropped before the scripts run
		// again and register theirs.
		BelvaBex.commands.clear();
		functionHandlers.clear();
		Context context = Context.enter();
		try
		{
			File dir;
			// Defaults are optimization level 1 and language version 180. "-optLevel=N" and
			// "-defaultLang=N" options override them. A non-numeric value throws
			// NumberFormatException, reported below like any other init error.
			optLevel = 1;
			languageVersion = Context.VERSION_1_8;
			int pos;
			for (String option : options)
			{
				// Only the text after the first '=' is parsed; with no '=', indexOf gives -1, so
				// the whole option, e.g. "-optLevel", is parsed and fails.
				pos = option.indexOf('=');
				if (option.startsWith("-optLevel"))
				{
			    optLevel = Integer.parseInt(option.substring(pos + 1));
				}
				else if (option.startsWith("-defaultLang"))
				{
					languageVersion = Integer.parseInt(option.substring(pos + 1));
				}
			}
			context.setOptimizationLevel(optLevel);
			context.setLanguageVersion(languageVersion);
			scope = context.initStandardObjects();
			// decimal conversion routine
			context.evaluateString(scope, "function dec(a){return-1!=a.indexOf('/')?1/a.substring(a.indexOf('/')+1):a}", "", 1, null);
			
			// date conversion routine
			context.evaluateString(scope, "function convertDate(a){var b=a.split(' ');a=b[0].split(':');b=b[1].split(':');a=a.concat(b);return new Date(a[0],a[1]-1,a[2],a[3],a[4],a[5])};", "", 1, null);
			
			// include common AWT classes
			String wrapper = "var awtimporter = new JavaImporter(Packages.java.awt, Packages.belvabex);with(awtimporter){" + initScript + "}";
			
			// Inside the with block over belvabex, JSInterface names that class. Bare assignments
			// such as getNodes = JSI.getNodes become globals of the shared scope. runnable wraps
			// script functions as Java Runnables. pgcvt copies an array into a String array, or
			// returns it unchanged when Java.type is missing.
			context.evaluateString(scope, "var jsimporter = new JavaImporter(Packages.belvabex);with(jsimporter){"
				+ "var JSI = JSInterface;"
				+ "function runnable(f){if(f == null)return null;return new java.lang.Runnable({run: f});}"
				+ "function background(f1,f2){JSI.background(runnable(f1), runnable(f2));}"
				
				+ "function javaDate(d){return new java.util.Date(d.getFullYear() - 1900, d.getMonth(), d.getDate(), d.getHours(), d.getMinutes(), d.getSeconds() );}"
				+ "function elapsedTime(d1, d2){return ''+JSI.elapsedTime(javaDate(d1), javaDate(d2));}"
				+ "getNodes = JSI.getNodes;"
				+ "selectNode = JSI.selectNode;"
				+ "function buildTree(useCatalog, f){JSI.buildTree(useCatalog, runnable(f));}"
				+ "showMessage = JSI.showMessage;"
				+ "function request(a, b){if(b===undefined){return JSI.request(a);}else{JSI.requestCallback(a,b);}}"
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
				+ "function addMenuCommand(l,f, m){JSI.addCommand(l, f, m);}"
				+ "function addUserCommand(l,f, m){JSI.addUserCommand(l, f, m);}"
				+ "clearConsole = JSI.clearConsole;"
				+ "function execExifTool(s){return JSI.execExifTool(pgcvt(s));}"
				+ "function execCommand(d, s){return JSI.execCommand(d,pgcvt(s));}"
				+ "function pgcvt(a){var b;try{b=new (Java.type('java.lang.String[]'))(a.length);for(var c=0;c<a.length;c++)b[c]=a[c]}catch(d){b=a}return b;}"
				+ "xzCompress = JSI.xzCompress;"
				+ "xzDecompress = JSI.xzDecompress;"
				+ "function setScanDirs(b, a){JSI.setScanDirs(b, pgcvt(a));}"
				+ "copyTree = JSI.copyTree;"
				+ "importCatalog = JSI.importCatalog;"
				+ "refreshFile = JSI.refreshFile;"
				+ "setStatusText = JSI.setStatusText;"
				+ "setTags = JSI.setTags;"
				+ "readFromURL = JSI.readFromURL;"
				+ "addTreeFilter = JSI.addTreeFilter;"
				+ "removeTreeFilter = JSI.removeTreeFilter;"
				+ "registerCallback = JSI.registerCallback;"
				+ "var script_engine_name = 'rhino';var belvabex_version = 2.75;"	
				+ "evalJS = JSI.evalJS;"
				+ "loadPixelData = JSI.loadPixelData;"
				+ "function print(p){java.lang.System.out.println(p);}"
				+ "function load(a){a=1<a.indexOf(':')?readFromURL(a):readFromURL('file:///'+a);evalJS(a)};"
				+ "function sync(f){var on = Packages.java.lang.Class.forName('java.lang.Object');return new Packages.org.mozilla.javascript.Synchronizer(f,on);}"
				+ "}", "", 1, null);
				
			// The script files run after the wrappers, so they can use them, and before the init
			// script, so it can use what they define; sorting by path fixes the order, e.g.
			// 01.pgjs before 02.pgjs.
			if (scriptDirectory != null && (dir = new File(scriptDirectory)).isDirectory())
			{
				File[] files = dir.listFiles();
				Arrays.sort(files);
				for (File file : files)
				{
					if (file.isFile() && file.getName().endsWith(".pgjs"))
					{
						runScript(PhotoUtils.readFileText(file));
					}
				}
			}
			
			context.evaluateString(scope, wrapper, "", 1, null);
			enabled = true;
		}
		catch (Exception ex)
		{
			// The error dialog is queued with invokeLater for the Swing event thread, and the
			// stack trace goes to the console.
			EventQueue.invokeLater(new ScriptErrorNotifier());
			ex.printStackTrace();
		}
		finally
		{
			Context.exit();
		}
	}
	
	@Override
	public final void addCallback(String funcName, Object func)
	{
		List<Function> handlers;
		// func must be a Rhino Function, or the cast throws ClassCastException. A handler equal to
		// one already listed is ignored, so each name keeps its handlers once each, in
		// registration order.
		if (functionHandlers.containsKey(funcName))
		{
			handlers = functionHandlers.get(funcName);
			
			// avoid duplicate handlers
			for (Function handler : handlers)
				if (handler.equals(func))
					return;
			
			handlers.add((Function) func);
			return; 
		}
		
		handlers = new ArrayList<Function>();
		handlers.add((Function) func);
		functionHandlers.put(funcName, handlers);
	}
	
	@Override
	public final Object callFunction(String funcName, Object... args)
	{
		// Nothing is called while scripting is disabled, as in the other hosts.
		if (!enabled)
			return null;
		Context context = Context.enter();
		context.setOptimizationLevel(-1);
		context.setLanguageVersion(languageVersion);
		Object result = null;
		try
		{
			Object func;
			
			// scope.get returns NOT_FOUND for an undefined name, which fails the instanceof test,
			// so a missing global is skipped but its handlers still run.
			if ((func = scope.get(funcName, scope)) instanceof Function)
			{
				// A script error is printed and the handlers still run, so it cannot stop the
				// caller, e.g. a tree build calling onBuildTree.
				try
				{
					result = ((Function)func).call(context, scope, scope, args);
				}
				catch (RhinoException ex)
				{
					ex.printStackTrace();
				}
			}
			
			if (functionHandlers.containsKey(funcName))
			{
				List<Function> handlers = functionHandlers.get(funcName);

				// Handler errors are not caught here and reach the caller after Context.exit; the
				// returned value is always the global function's, never a handler's.
				for (Function handler : handlers)
					handler.call(context, scope, scope, args);
			}
		}
		finally
		{
			Context.exit();
		}
		
		return result;
	}
	
	@Override
	public final Object evalWithVariables(String[] argNames, String[] argValues, String scriptSource)
	{
		Object result = null;
		Context context = Context.enter();
		context.setOptimizationLevel(-1);
		context.setLanguageVersion(languageVersion);
		try
		{
			// Binds argNames[i] to argValues[i] in the shared scope, so argValues must be at least as
			// long as argNames. The bindings remain after the call.
			if (argNames != null)
				for (int i = 0; i < argNames.length; i++)
					scope.put(argNames[i], scope, argValues[i]);
			
			// Gives the last statement's value, e.g. "x+1" with x bound to "2" gives "21", since
			// every bound value is a string.
			result = context.evaluateString(scope, scriptSource, "", 1, null);
		}
		finally
		{
			Context.exit();
		}

		return result;
	}
}
