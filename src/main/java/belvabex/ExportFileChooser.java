/*
 * File chooser that, in export mode, makes the chosen name end with the given extension and asks
 * before it replaces an existing file. When export is false it approves the selection like a plain
 * chooser.
 */
package belvabex;

import java.io.File;
import java.text.MessageFormat;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

class ExportFileChooser extends JFileChooser {
    final boolean export;
    final String extension;
    
    ExportFileChooser(boolean export, String extension) {
        super(); this.export = export;
        this.extension=extension;
    }
    
    public void approveSelection(){
        if (export) {
            File file = getSelectedFile();

            // Only the file name is lowercased before the suffix test. For example, with ".xml"
            // the name "out" becomes "out.xml", while "OUT.XML" is kept as it is.
            if (!file.getName().toLowerCase().endsWith(extension)) {
                file = new File(file.getParent(), file.getName()+extension );
                setSelectedFile(file);
            }

            if (file.exists()) {
                if (JOptionPane.showConfirmDialog(this,
                        MessageFormat.format("The file \"{0}\" already exists!\n" +
                        "Do you want to replace it?", new Object[]{file.getName()}),
                        getDialogTitle(),
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
                    // Returning without calling super leaves the dialog open, so the user can pick
                    // another name.
                    return;
                }
            }
        }
        super.approveSelection();
    }
}
