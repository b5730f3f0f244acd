/*
 * Holds a process's return code and its output lines, with response holding the same lines as an
 * array.
 */
package belvabex;

import java.util.List;

public final class ProcessResult {

	public int returnCode;
	public List<String> lines;
	public String[] response;

	public ProcessResult(int returnCode, List<String> lines) {

		this.returnCode = returnCode;
		this.lines = lines;
		// The array is made once here, so later changes to lines do not reach response.
		this.response = lines.toArray(new String[lines.size()]);
	}
}
