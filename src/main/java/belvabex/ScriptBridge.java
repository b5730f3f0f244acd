/*
 * Base for script engine hosts: subclasses set up the engine from an init script, options and a
 * script directory, register callbacks, call functions and evaluate scripts with named variables;
 * lock is one shared monitor for code that uses the engine.
 */
package belvabex;

import java.util.ArrayList;

import javax.script.ScriptEngine;

public abstract class ScriptBridge {

    public static final Object lock = new Object();
    protected ScriptEngine engine;
    protected boolean enabled;

    protected abstract void addCallback(String funcName, Object listener);

    protected abstract void initEngine(String initScript,
            ArrayList<String> options, String scriptDir);

    protected abstract Object callFunction(String funcName, Object... args);

    protected abstract Object evalWithVariables(String[] argNames, String[] argValues, String script);
}
