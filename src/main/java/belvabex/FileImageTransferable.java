/*
 * Puts one image on the clipboard as pixels, as its file, as its absolute path text, or as GNOME
 * copied-files data, advertising the flavors in PhotoUtils.FLAVORS. File forms are rebuilt from
 * the record's path and name on each request, and the Image is handed out as stored.
 */
package belvabex;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class FileImageTransferable implements Transferable {
    private ImageRecord record;
    private Image image;

    FileImageTransferable(ImageRecord record, Image image) {
        this.record = record;
        this.image = image;
    }

    @Override
    public final DataFlavor[] getTransferDataFlavors() {
        return PhotoUtils.FLAVORS;
    }

    @Override
    public final boolean isDataFlavorSupported(DataFlavor df) {
        // Membership uses DataFlavor.equals, which compares MIME type and representation class, so
        // the same MIME type with another class is refused.
        return Arrays.asList(PhotoUtils.FLAVORS).contains(df);
    }

    @Override
    public final Object getTransferData(DataFlavor df) 
          throws UnsupportedFlavorException {
        if (df.equals(DataFlavor.javaFileListFlavor)) {
            List files = new ArrayList();
            files.add(new File(record.path, record.name));
            return files;
        } else if (df.equals(DataFlavor.imageFlavor)) {
            return this.image;
        } else if (df.equals(DataFlavor.stringFlavor)) {
            return new File(record.path, record.name).
                getAbsolutePath();
        } else if (df.equals(PhotoUtils.GNOME_COPIED_FILES_FLAVOR)) {
            if (List.class == df.getRepresentationClass()) {
                List files = new ArrayList();
                files.add((new File(record.path, record.name)).
                    getAbsolutePath());
                return files;
            } else if (InputStream.class ==
                       df.getRepresentationClass()) {
                StringBuffer sb = new StringBuffer();
                sb.append("copy\n");
                sb.append("file://");
                sb.append((new File(record.path, record.name)).
                    getAbsolutePath());
                return new ByteArrayInputStream(
                     (sb.toString()).getBytes());
            }
        }

        throw new UnsupportedFlavorException(df);
    }
}
