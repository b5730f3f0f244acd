package belvabex;

import java.util.ArrayList;

import javax.script.ScriptEngine;

public abstract class ScriptBridge {

    /**
     * Shared monitor that serialises access to the script engine across threads.
     */
    public static final Object lock = new Object();
    protected ScriptEngine engine;
    protected boolean enabled;

    protected abstract void invokeWithArg(String func, Object param);

    protected abstract void invokeWithList(String func,
            ArrayList<String> list, String filter);

    protected abstract Object callFunction(String func, Object... param);

    protected abstract Object invokeWithArrays(String[] list, String[] tags, String geoString);
}
