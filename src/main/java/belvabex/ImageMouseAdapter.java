/*
 * Handles mouse presses and releases on an image panel. The middle button toggles zoom at the
 * pointer and tells the script, a release ends a drag, popup triggers show a context menu, and a
 * left double-click opens the shown file in the system's default application. In slide-show mode a
 * press does nothing beyond the middle-button zoom.
 */
package belvabex;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

final class ImageMouseAdapter extends MouseAdapter {

    /**
     * When true, the popup is only checked on press; platforms differ on whether the press or the
     * release is the popup trigger.
     */
    private boolean skipPopupOnRelease;
    private ImagePanel panel;

    ImageMouseAdapter(ImagePanel panel, boolean skipPopupOnRelease) {
        this.panel = panel;
        this.skipPopupOnRelease = skipPopupOnRelease;
    }

    @Override
    public final void mousePressed(MouseEvent e) {
        if(SwingUtilities.isMiddleMouseButton(e)) {
            panel.toggleZoomAt(e.getX(), e.getY());
            panel.tryMethod("onImageZoomed");
            return;
        }
        if (panel.slideShow) {
            return;
        }
        showPopup(e);
        //open file with default app if double-clicked
        if (e.getClickCount() == 2 && panel.data != null
                && SwingUtilities.isLeftMouseButton(e)) {
            if (BelvaBex.isWindows()) {
                try {
                    // Windows launch passes the backslashed path as one argument of its own.
                    String[] cmd = {"rundll32", "SHELL32.DLL,ShellExec_RunDLL",
                            panel.data.path.replace("/", "\\") + File.separator + panel.data.name};
                    Runtime.getRuntime().exec(cmd, null, null);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            } else if (BelvaBex.isMac()) {
                try {
                    // The macOS open command and xdg-open on other systems hand the file to the
                    // desktop's default handler; a failure to start the command is only printed.
                    String[] cmd = {"open", panel.data.path + File.separator + panel.data.name};
                    Runtime.getRuntime().exec(cmd, null, null);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            } else {
                try {
                    String[] cmd = {"xdg-open", panel.data.path + File.separator + panel.data.name};
                    Runtime.getRuntime().exec(cmd, null, null);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
    
    @Override
    public final void mouseReleased(MouseEvent e) {
        if(panel.dragging) {
            panel.dragging = false;
            // Ends a drag by applying its offset, clamping offsets, then notifying the script.
            panel.applyDrag();
            panel.trimDragOffsets();
            panel.repaint();
            panel.tryMethod("onImageDragged");
        }
        // Checked again on release because some platforms report the popup trigger there rather
        // than on press.
        if(!skipPopupOnRelease) {
            showPopup(e);
        }
    }
    
    private void showPopup(MouseEvent e) {
        if(e.isPopupTrigger()) {
            // The menu is built fresh for each trigger from the panel's current data, with a copy
            // action bound to this panel appended after a separator.
            JPopupMenu menu = ImagePopup.create(panel.data);
            menu.add(new JSeparator());
            menu.add(panel.new CopyVisibleImageAction());
            menu.show((JComponent) e.getSource(), e.getX(), e.getY());
        }
    }
}
