/*
 * Shows the given message in an information dialog over the main frame when run.
 */
package belvabex;

import javax.swing.JOptionPane;

final class MessageDialogTask implements Runnable
{
	private String message;
	
	MessageDialogTask(String message) { this.message = message; }
	
	@Override
	public final void run()
	{
		JOptionPane.showMessageDialog(BelvaBex.mainFrame, message);
	}
}
