/*
 * Action that un-maximizes the main frame and places it inside the usable screen area, leaving a
 * margin.
 */
package belvabex;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

public class RestoreAction extends AbstractAction
    {
    public RestoreAction()
        {
        super("Restore");
        }

    public void actionPerformed(ActionEvent e)
        {
        int state = BelvaBex.mainFrame.getExtendedState() & ~JFrame.MAXIMIZED_BOTH;
        BelvaBex.mainFrame.setExtendedState(state);

        Rectangle r = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        // For example, usable bounds 0,0,1920,1040 give 60,40,1800,920: 60 pixels on each side, 40
        // above and 80 below.
        BelvaBex.mainFrame.setBounds(r.x + 60, r.y + 40, r.width - 120, r.height - 120);
        }
    }
