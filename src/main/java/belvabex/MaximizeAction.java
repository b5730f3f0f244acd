/*
 * Action that maximizes the main frame or, when BelvaBex.maximized says the frame is already
 * maximized, clears the maximized bits and applies the saved frameBounds.
 */
package belvabex;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

public class MaximizeAction extends AbstractAction
    {
    public MaximizeAction()
        {
        super("Zoom");
        // On Mac the accelerator is menu-shortcut+M; elsewhere it is Meta+M.
        if (BelvaBex.isMac())
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_M, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        else
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_M, KeyEvent.META_MASK));
        }

    public void actionPerformed(ActionEvent e)
        {
        // Toggles on the maximized flag kept in BelvaBex, not on the frame's own state.
        if (!BelvaBex.maximized)
            {
            // OR-ing in MAXIMIZED_BOTH adds the maximized bits and leaves the other state bits,
            // such as iconified, unchanged.
            BelvaBex.mainFrame.setExtendedState(BelvaBex.mainFrame.getExtendedState() | JFrame.MAXIMIZED_BOTH);
            } else
            {
            // AND-ing with the complement clears only the maximized bits. The frame is then given
            // the bounds held in BelvaBex.frameBounds.
            BelvaBex.mainFrame.setExtendedState(BelvaBex.mainFrame.getExtendedState() & ~JFrame.MAXIMIZED_BOTH);
            BelvaBex.mainFrame.setBounds(BelvaBex.frameBounds);
            }
        }
    }
