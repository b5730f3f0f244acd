/*
 * Builds a fresh edit popup each time the platform's popup trigger fires on a text component, and
 * enables each item from that component's state at that moment. Because the popup is rebuilt on
 * every trigger, the items never carry a stale enabled state.
 */
package belvabex;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

/**
 * Shows a Cut / Copy / Paste / Delete / Select All popup on the text component it is added to.
 */
public class ContextMenuMouseListener extends MouseAdapter {

    /**
     * Press and release are both checked because platforms differ in which of the two reports the
     * popup trigger.
     */
    @Override
    public void mousePressed(MouseEvent e) {
        maybeShowPopup(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        maybeShowPopup(e);
    }

    private void maybeShowPopup(MouseEvent e) {
        // Events from anything other than a text component are ignored.
        if (!e.isPopupTrigger() || !(e.getSource() instanceof JTextComponent)) return;
        final JTextComponent text = (JTextComponent) e.getSource();
        // Cut, Paste and Delete need a field that is both editable and enabled; Copy needs only a
        // selection.
        boolean editable = text.isEditable() && text.isEnabled();
        boolean selected = text.getSelectedText() != null;
        JPopupMenu popup = new JPopupMenu();
        popup.add(new AbstractAction("Cut") {
            public void actionPerformed(ActionEvent ae) { text.cut(); }
        }).setEnabled(editable && selected);
        popup.add(new AbstractAction("Copy") {
            public void actionPerformed(ActionEvent ae) { text.copy(); }
        }).setEnabled(selected);
        popup.add(new AbstractAction("Paste") {
            public void actionPerformed(ActionEvent ae) { text.paste(); }
        }).setEnabled(editable);
        popup.add(new AbstractAction("Delete") {
            public void actionPerformed(ActionEvent ae) { text.replaceSelection(""); }
        }).setEnabled(editable && selected);
        popup.addSeparator();
        popup.add(new AbstractAction("Select All") {
            public void actionPerformed(ActionEvent ae) {
                text.requestFocusInWindow();
                text.selectAll();
            }
        }).setEnabled(text.getDocument().getLength() > 0);
        // The popup opens at the pointer, in the text component's own coordinates.
        popup.show(text, e.getX(), e.getY());
    }
}
