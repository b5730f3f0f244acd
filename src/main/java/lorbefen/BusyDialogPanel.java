/*
 * Panel that shows an animated busy indicator next to a message in one row. setMessage, startBusy
 * and stopBusy pass straight to those two components, which initComponents creates in the
 * constructor.
 */
package lorbefen;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

import belvabex.BusyDisplay;

public class BusyDialogPanel extends JPanel implements BusyDisplay {

    public BusyDialogPanel() {
        initComponents();
    }
    
    public final void setMessage(String message) {
        messageLabel.setText(message);
    }
    
    public final void startBusy() {
        busyIndicator.start();
    }
    
    public final void stopBusy() {
        busyIndicator.stop();
    }
    
    /**
     * This method is called from within the constructor to
     * initialize the form.
     */

    private void initComponents() {
        busyIndicator = new BusyIndicator();
        messageLabel = new JLabel();
        setLayout(new GridBagLayout());
        // The indicator asks for 80 by 80, and its cell is padded by 80 more pixels of width; it
        // fills the cell and takes spare height.
        busyIndicator.setPreferredSize(new Dimension(80, 80));
        {
            GridBagConstraints gbConstraints = new GridBagConstraints();
            gbConstraints.gridx = 0;
            gbConstraints.gridy = 0;
            gbConstraints.fill = GridBagConstraints.BOTH;
            gbConstraints.ipadx = 80;
            gbConstraints.anchor = GridBagConstraints.WEST;
            gbConstraints.weighty = 1.0;
            add(busyIndicator, gbConstraints);
        }
        {
            GridBagConstraints gbConstraints = new GridBagConstraints();
            gbConstraints.gridx = 1;
            gbConstraints.gridy = 0;
            // The label is padded 300 pixels beyond its text width, takes all spare width, and
            // sits 10 pixels to the right of the indicator.
            gbConstraints.ipadx = 300;
            gbConstraints.fill = GridBagConstraints.HORIZONTAL;
            gbConstraints.weightx = 1.0;
            gbConstraints.insets = new Insets(0, 10, 2, 5);
            add(messageLabel, gbConstraints);
        }
    }
    private BusyIndicator busyIndicator;
    private JLabel messageLabel;
}
