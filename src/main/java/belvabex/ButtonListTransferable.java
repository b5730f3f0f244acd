/*
 * Offers a list of ImageButtons to the clipboard as the files they show, in three forms: a list of
 * java.io.File, newline-separated absolute paths, and GNOME copied-files text as a byte stream.
 * Every form is rebuilt from each button's ImageRecord path and name when getTransferData is
 * called, and the list is held by reference, not copied.
 */
package belvabex;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class ButtonListTransferable implements Transferable {
    /**
     * Raw list; each element is cast to ImageButton when data is produced, so any other element
     * type fails with ClassCastException only when the data is requested.
     */
    private List buttons;

    ButtonListTransferable(List buttons) {
        this.buttons = buttons;
    }

    @Override
    public final DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] {DataFlavor.javaFileListFlavor,
                                 DataFlavor.stringFlavor,
                                 PhotoUtils.GNOME_COPIED_FILES_FLAVOR};
    }

    @Override
    public final boolean isDataFlavorSupported(DataFlavor df) {
        if (DataFlavor.stringFlavor.equals(df) ||
                DataFlavor.javaFileListFlavor.equals(df) ||
                PhotoUtils.GNOME_COPIED_FILES_FLAVOR.equals(df)) {
            return true;
        }
        return false;
    }

    @Override
    public final Object getTransferData(DataFlavor df) 
          throws UnsupportedFlavorException {
        if (df.equals(DataFlavor.javaFileListFlavor)) {
            List files = new ArrayList();
            for (Iterator iter = buttons.iterator(); 
                    iter.hasNext();) {
                ImageButton button = (ImageButton)iter.next();
                ImageRecord record = 
                    button.getData();
                files.add(new File(record.path, record.name));
            }

            return files;
        } else if (df.equals(DataFlavor.stringFlavor)) {
            StringBuilder sb = new StringBuilder();
            int i = 0;
            for (Iterator iter = buttons.iterator(); 
                    iter.hasNext();) {
                ImageButton button = (ImageButton) iter.next();
                ImageRecord record = 
                    button.getData();
                sb.append((new File(record.path, 
                    record.name)).getAbsolutePath());

                // i counts the entries written, so the newline goes only between entries: two
                // buttons give "/a/x.jpg\n/b/y.jpg" with no trailing newline.
                if (++i < buttons.size()) {
                    sb.append("\n");
                }
            }

            return sb.toString();
        } else if (df.equals(PhotoUtils.GNOME_COPIED_FILES_FLAVOR)) {
            StringBuilder sb = new StringBuilder();
            int i = 0;
            sb.append("copy\n");
            for (Iterator iter = buttons.iterator(); 
                    iter.hasNext();) {
                ImageButton button = (ImageButton)iter.next();
                ImageRecord record = 
                    button.getData();
                sb.append("file://");
                sb.append((new File(record.path, 
                    record.name)).getAbsolutePath());

                if (++i < buttons.size()) {
                    sb.append("\n");
                }
            }
            // Encoded with the platform default charset; an InputStream is returned because that
            // is this flavor's representation class.
            return new ByteArrayInputStream(
                    (sb.toString()).getBytes());
        }

        throw new UnsupportedFlavorException(df);
    }
}
