/*
 * Embeds a JavaFX WebView inside a Swing panel through a JFXPanel. The constructor builds the
 * Swing side and queues BrowserInitTask on the JavaFX thread. initFx, which builds the scene, is
 * the only code that sets engine and scenePane, so both are null until it has run. loadUrl
 * likewise passes the address to BrowserUrlLoader on the JavaFX thread.
 */
package belvabex;

import java.awt.BorderLayout;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.Scene;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import javax.swing.JPanel;

public class Browser extends JPanel {
    
    Pane scenePane;
    
    /**
     * Creating a JFXPanel also starts the JavaFX runtime, which the Platform.runLater calls below
     * depend on.
     */
    final JFXPanel browserFxPanel;
    
    final String url;
    
    WebEngine engine;
    
    public Browser(String url) {
        super();
        this.url = url;
        setLayout(new BorderLayout());
        browserFxPanel = new JFXPanel();
        add(browserFxPanel, BorderLayout.CENTER);
        // JavaFX nodes must be built on the JavaFX application thread, so the work is queued here
        // instead of run directly on the calling thread.
        Platform.runLater(new BrowserInitTask(this));
    }
    
    public final void loadUrl(String urlStr) {
        Platform.runLater(new BrowserUrlLoader(this, urlStr));
    }

    /**
     * builds the web view showing the url in a full-size iframe and sets it as the scene
     */
    static void initFx(Browser browser) {
        WebView view = new WebView();
        browser.engine = view.getEngine();
        String content = "<html><body><iframe src=\"" + browser.url
                + "\" seamless style=\"position:absolute;top:0;left:0;width:100%;height:100%;border:none;\"></iframe></body></html>";
        browser.engine.loadContent(content);
        GridPane pane = new GridPane();
        pane.setPadding(new Insets(5.0));
        pane.setVgap(5.0);
        pane.setHgap(5.0);
        // The view goes in cell (0,0), spans one cell and is centred, and Priority.ALWAYS on both
        // axes lets it grow to fill the pane when the panel is resized.
        GridPane.setConstraints(view, 0, 0, 1, 1, HPos.CENTER, VPos.CENTER, Priority.ALWAYS, Priority.ALWAYS);
        pane.getChildren().addAll(view);
        browser.scenePane = pane;
        browser.browserFxPanel.setScene(new Scene(browser.scenePane));
    }
}
