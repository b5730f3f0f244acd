package belvabex;

/**
 * Runs on the JavaFX thread: shows another url in the browser's full-size iframe.
 */
final class BrowserUrlLoader implements Runnable {
    private Browser browser;
    private String url;

    BrowserUrlLoader(Browser browser, String url) {
        this.browser = browser;
        this.url = url;
    }

    /**
     * loadContent replaces the whole document, so the previous iframe and its page are discarded.
     */
    @Override
    public final void run() {
        // The same page initFx builds, with the new url.
        browser.engine.loadContent("<html><body><iframe src=\"" + url
                + "\" seamless style=\"position:absolute;top:0;left:0;width:100%;height:100%;border:none;\"></iframe></body></html>");
    }
}
