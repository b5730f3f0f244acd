package belvabex;

/**
 * Runnable wrapper so a browser refresh can be queued for later execution.
 */
final class BrowserRefreshTask implements Runnable
{
	private Browser browser;
	
	BrowserRefreshTask(Browser browser) { this.browser = browser; }
	
	@Override
	public final void run()
	{
		Browser.initFx(browser);
	}
}
