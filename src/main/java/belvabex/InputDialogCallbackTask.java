/*
 * Shows a question dialog over the main frame with the given message and passes the typed text to
 * the callback, or null if the user cancels.
 */
package belvabex;

import javax.swing.JOptionPane;

final class InputDialogCallbackTask implements Runnable
{
	private String message;
	private RequestCallback callback;
	
	InputDialogCallbackTask(String message, RequestCallback callback)
	{
		this.message = message;
		this.callback = callback;
	}
	
	@Override
	public final void run()
	{
		String result = JOptionPane.showInputDialog(BelvaBex.mainFrame, message, "JavaScript Request", JOptionPane.QUESTION_MESSAGE);
		callback.execute(result);
	}
}
