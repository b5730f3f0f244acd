/*
 * Creates the web view and its engine on the JavaFX thread, registers the load listener, and loads
 * an empty page. The listener counts down the latch once that page has loaded.
 */
package belvabex;

import java.util.concurrent.CountDownLatch;

import javafx.scene.web.WebView;

final class WebViewInitializer implements Runnable {
    final CountDownLatch latch;
    final WebImageRenderer owner;

    WebViewInitializer(WebImageRenderer w, CountDownLatch latch) {
        owner = w;
        this.latch = latch;
    }

    @Override
    public final void run() {

        owner.webView = new WebView();
        owner.webEngine = owner.webView.getEngine();  

        // The listener is added before loadContent so the SUCCEEDED state change is not missed.
        owner.webEngine.getLoadWorker().stateProperty().addListener(new LoadStateListener(this));

        owner.webEngine.loadContent("<html><body></body></html>");
    }
}
