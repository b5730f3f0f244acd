package belvabex;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;

import netscape.javascript.JSObject;

/**
 * Waits for the web page to finish loading, then installs the Java objects that the page's scripts
 * call. After that it releases the renderer waiting on the latch.
 */
final class LoadStateListener implements ChangeListener<Worker.State> {
    private WebViewInitializer initializer;

    LoadStateListener(WebViewInitializer initializer) {
        this.initializer = initializer;
    }

    @Override
    public final void changed(ObservableValue<? extends Worker.State> v, Worker.State o, Worker.State s) {
        // Only SUCCEEDED installs the bridges and counts down; other load states are ignored.
        if (s == Worker.State.SUCCEEDED) {
            JSObject window=(JSObject)initializer.owner.webEngine.executeScript("window"); 
          initializer.owner.javaBridge = new ScriptLogger();
           window.setMember("java", initializer.owner.javaBridge);
           // Replaces console.log in the page so messages go to the java bridge's log method.
           initializer.owner.webEngine.executeScript("console.log = function(message)\n"
			+ "{\n"
			+ "    java.log(message);\n"
			+ "};");
           initializer.owner.pgBridge=new ScriptCallbacks(initializer.owner);
           window.setMember("pg",initializer.owner.pgBridge);
            // Counted down last, so the waiting constructor returns only after both bridges are
            // set.
            initializer.latch.countDown();
        }
    }
}
