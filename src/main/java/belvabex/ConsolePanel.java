/*
 * Builds a read-only monospaced text pane inside a scroll pane and redirects System.out and
 * System.err into it through ConsoleOutput and ConsoleStream, with error text in dark red.
 * Construction replaces the process-wide streams, so each new instance takes over console output
 * from any earlier one. The output's document listener is then replaced by a LineTrimListener that
 * uses the output's append mode.
 */
package belvabex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.io.PrintStream;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;

/**
 * Show a console output window.
 *
 * @see		ConsoleOutput
 * @see		ConsoleStream
 */
public class ConsolePanel extends JPanel
{
	private JTextPane textComponent = null;
	
	/**
	 * Creates an instance of ConsolePanel 
	 */
	public ConsolePanel()
	{
		super(new BorderLayout());
		
		textComponent = new JTextPane();
		textComponent.addMouseListener(new ContextMenuMouseListener());
		textComponent.setEditable(false);
		textComponent.setFont(new Font("Monospaced", Font.PLAIN, 12));
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setViewportView(textComponent);
		scrollPane.setVerticalScrollBarPolicy(
			ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setHorizontalScrollBarPolicy(
			ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		this.add(scrollPane, BorderLayout.CENTER);
		
		ConsoleOutput consoleOutput = new ConsoleOutput(textComponent);
		
		// Autoflush is true, so println output reaches the pane as each line is written instead of
		// waiting in a buffer.
		PrintStream printStream = new PrintStream(
			new ConsoleStream(consoleOutput, null), true);
		System.setOut(printStream);
	
		PrintStream errorStream = new PrintStream(
			new ConsoleStream(consoleOutput, Color.RED.darker()), true);
		System.setErr(errorStream);
		
		// replace the document listener of the console output
		if (consoleOutput.documentListener != null) {
			consoleOutput.document.removeDocumentListener(
				consoleOutput.documentListener);
		}
		consoleOutput.documentListener = new LineTrimListener(
			consoleOutput.appendMode);
		consoleOutput.document.addDocumentListener(
			consoleOutput.documentListener);

		// set preferred size
		this.setPreferredSize(new Dimension(640, 400));
	}
	
	/**
	 * Clears the console text.
	 */
	public final void clear()
	{
		// This only empties the pane; the redirected streams stay in place and keep appending.
		textComponent.setText("");
	}
}
