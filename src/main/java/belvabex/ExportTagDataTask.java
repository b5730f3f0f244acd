/*
 * Runs ExifTool to extract one tag's binary value from the last loaded record's file and streams
 * the output into the chosen file. It then reports success or failure in a dialog.
 */
package belvabex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

final class ExportTagDataTask extends ProgressTask {

	private ExifPane exifPane;
	private String tagName;
	private File outputFile;

	ExportTagDataTask(ExifPane exifPane, JFrame[] frames, String tagName, File outputFile) {

		super(frames);
		this.exifPane = exifPane;
		this.tagName = tagName;
		this.outputFile = outputFile;
	}

	@Override
	protected Object doInBackground() throws IOException {

		File in = new File(exifPane.lastLoadedRecord.path, exifPane.lastLoadedRecord.name);

		// The -b option asks ExifTool for the raw binary value of the named tag.
		String[] cmd = BelvaBex.exifCommand("-b", "-" + tagName, in.getAbsolutePath());
		Process process;
		process = Runtime.getRuntime().exec(cmd, null, null);
		// The error stream is drained so the process cannot block on a full stderr pipe while
		// stdout is being read.
		PhotoUtils.drainErrorStream(process);

		InputStream is = process.getInputStream();
		FileOutputStream fos = new FileOutputStream(outputFile);
		try {
			final byte[] buf = new byte[2048];
			int c;
			while ((c = is.read(buf)) >= 0) {
				fos.write(buf, 0, c);
			}
		}
		catch (IOException e) {
			// Only read or write errors yield false. A failure to start the process or to open the
			// output file throws instead.
			return false;
		}
		finally {
			is.close();
			fos.close();
		}
		return true;
	}

	@Override
	protected void onDone(Object obj) {

		// The cast assumes doInBackground returned a Boolean.
		Boolean b = (Boolean)obj;
		if (!b) {
			JOptionPane.showMessageDialog(BelvaBex.mainFrame, "Error exporting binary file.", "Error", JOptionPane.ERROR_MESSAGE);
		}
		else {
			JOptionPane.showMessageDialog(BelvaBex.mainFrame, "Tag data exported.");
		}
	}
}
