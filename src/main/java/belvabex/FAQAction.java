/*
 * Action that opens a fixed FAQ page in the browser through BelvaBex.desktop. Any exception is
 * printed and otherwise ignored.
 */
package belvabex;

import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.AbstractAction;

class FAQAction extends AbstractAction {
    public FAQAction() {
        super("FAQ");
    }

    public void actionPerformed(ActionEvent e) {
        try {
            BelvaBex.desktop.browse(new URL("http://www.faq.example/belvabex/newfaq.html").toURI());
        } catch(Exception x) {
            x.printStackTrace();
        }
    }
}
