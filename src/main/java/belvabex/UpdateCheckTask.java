/*
 * Checks for a newer release. The background step reads a three-line text file from the configured
 * update address, or a built-in one when that is unset or lacks an "http" start. It stores the
 * second line as update info and returns the lines. onDone compares the first line with the
 * built-in version string, then offers to browse to the third line or shows it. failed shows an
 * error dialog.
 */
package belvabex;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

final class UpdateCheckTask extends ProgressTask
{
	UpdateCheckTask(JFrame... frames) { super(frames); }
	
	@Override
	protected final Object doInBackground() throws IOException
	{
		String url;
		if ((url = AppPrefs.getInstance().getUpdateCheckUrl()) == null || !url.startsWith("http")) url = "https://updates.example/version.txt";
		URL updateURL = new URL(url);
		BufferedReader reader = new BufferedReader(new InputStreamReader(updateURL.openStream()));
		// A file with fewer than three lines makes readLine return null and throws, which reaches
		// failed.
		String[] result;
		try
		{
			result = new String[] {reader.readLine().trim(), reader.readLine().trim(), reader.readLine().trim()};
		}
		finally
		{
			reader.close();
		}
		AppPrefs.getInstance().setUpdateInfo(result[1]);
		return result;
	}
	
	@Override
	protected final void onDone(Object result)
	{
		final String[] lines = (String[]) result;
		
		// Any first line other than this exact string counts as an update, whether older or newer.
		if (!"2.75".equals(lines[0]))
		{
			// Without a desktop that can browse, the third line is shown as text instead.
			if (BelvaBex.desktop != null && BelvaBex.desktop.isSupported(Desktop.Action.BROWSE))
			{
				if (JOptionPane.showConfirmDialog(BelvaBex.mainFrame, "Update " + lines[0] + " is available. Do you want to visit the web page?", "New Update", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
				{
					try
					{
						BelvaBex.desktop.browse(new URL(lines[2]).toURI());
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			else
				JOptionPane.showMessageDialog(BelvaBex.mainFrame, "Update " + lines[0] + " is available. See " + lines[2] + " for details.", "New Update", JOptionPane.PLAIN_MESSAGE);
		}
		else
			JOptionPane.showMessageDialog(BelvaBex.mainFrame, "No updates available.", "Update Check", JOptionPane.PLAIN_MESSAGE);
	}
	
	@Override
	protected final void failed(Throwable exc)
	{
		JOptionPane.showMessageDialog(BelvaBex.mainFrame, "Unable to check for updates. Please try again later.", "Error", JOptionPane.ERROR_MESSAGE);
	}
}
