package belvabex;

/**
 * Runnable that posts a status-bar message, so the update can run on the event thread.
 */
final class StatusBarMessageTask implements Runnable
{
	private StatusBar statusBar;
	private String text;
	private int severity;
	private boolean clearFirst;
	
	StatusBarMessageTask(StatusBar statusBar, String message, int type, boolean clearFirst)
	{
		this.statusBar = statusBar;
		text = message;
		severity = type;
		this.clearFirst = clearFirst;
	}
	
	@Override
	public final void run() { statusBar.showStatus(text, severity, clearFirst); }
}
