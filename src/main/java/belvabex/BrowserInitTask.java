package belvabex;

/**
 * Runnable wrapper so the browser's scene set-up can be queued for later execution.
 */
final class BrowserInitTask implements Runnable
{
	private Browser browser;
	
	BrowserInitTask(Browser browser) { this.browser = browser; }
	
	@Override
	public final void run()
	{
		// initFx is static, so the browser is passed in explicitly.
		Browser.initFx(browser);
	}
}
