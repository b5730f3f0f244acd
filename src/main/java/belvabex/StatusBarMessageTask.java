/*
 * Carries a status message, a completion value and a progress flag, and hands them to the status
 * bar's showStatus when run.
 */
package belvabex;

final class StatusBarMessageTask implements Runnable
{
	private StatusBar statusBar;
	private String message;
	private int completion;
	private boolean progress;
	
	StatusBarMessageTask(StatusBar statusBar, String message, int completion, boolean progress)
	{
		this.statusBar = statusBar;
		this.message = message;
		this.completion = completion;
		this.progress = progress;
	}
	
	@Override
	public final void run() { statusBar.showStatus(message, completion, progress); }
}
