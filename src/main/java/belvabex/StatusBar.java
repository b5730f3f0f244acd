package belvabex;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

import lorbefen.BusyIndicator;

public class StatusBar extends JPanel implements ActionListener {

    /**
     * Built when the class loads, so every caller shares this one bar.
     */
    private static StatusBar instance = new StatusBar();
    private Timer timer;
    private JLabel label;
    private BusyIndicator indicator;

    /** Private constructor */
    private StatusBar() {
        setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));

        // Add in the spinning in-progress indicator
        indicator = new BusyIndicator();
        indicator.setPreferredSize(new Dimension(24, 24));
        add(indicator);

        // Add in the label for messages
        label = new JLabel();
        add(label);

        setPreferredSize(new Dimension(100, 21));
        // A one-shot 3000 ms Swing timer. Its tick runs actionPerformed on the event thread and
        // clears the message.
        timer = new Timer(3000, this);
        timer.setRepeats(false);
        this.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
    }

    /**
     * Displays a new text to the status bar.
     *
     * @param message A description of the status bar action.
     * @param completion If positive, the message is cleared after a delay.
     * @param progress Whether the progress indictor should spin to indicate
     * progress.
     */
    public final void showStatus(
            String message,
            int completion,
            boolean progress) {
        // Make sure we're in the AWT event dispatch thread for UI updates:
        if (!EventQueue.isDispatchThread()) {
            // Off the event thread the update is queued, so this call returns before the bar
            // changes.
            EventQueue.invokeLater(
                    new StatusBarMessageTask(this, message, completion, progress));
        } else {
            updateStatus(message, completion, progress);
        }
    }

    final void updateStatus(
            String message,
            int completion,
            boolean progress) {
        // A pending clear is cancelled so an older countdown cannot wipe the new message.
        if (timer.isRunning()) {
            timer.stop();
        }

        if (progress) {
            indicator.setVisible(true);
            // Showing or hiding the indicator changes the FlowLayout, so the bar is laid out
            // again.
            this.revalidate();
            indicator.start();
        } else {
            indicator.setVisible(false);
            revalidate();
            indicator.stop();
        }
        label.setText(message);

        // When completion is zero or negative, the message stays until another status replaces it.
        if (completion > 0) {
            if (timer.isRunning()) {
                timer.restart();
            } else {
                timer.start();
            }
        }
    }

    /** Gets singleton instance of the status bar on the main window. */
    public static synchronized StatusBar getInstance() {
        return instance;
    }

    // Stop the progress indicator and clear the status text:
    @Override
    public void actionPerformed(ActionEvent e) {
        // The text is always cleared. The indicator is hidden only if it is still spinning.
        if (indicator.isRunning()) {
            indicator.stop();
            indicator.setVisible(false);
            revalidate();
        }
        label.setText("");
    }
}
