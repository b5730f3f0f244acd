package loader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks an ExifTool bundled as a zip on the class path. The bundle's version is the CRC of the
 * zip, so a changed bundle is unpacked again; with no bundle the version is "".
 */
public final class ToolLoader {
    private static final String BUNDLE = "/belvabex/exiftool.zip";
    private static final ToolLoader loader = new ToolLoader();

    public static ToolLoader get() {
        return loader;
    }

    public String getVersion() throws IOException {
        InputStream in = ToolLoader.class.getResourceAsStream(BUNDLE);
        if (in == null) return "";
        CRC32 crc = new CRC32();
        try (InputStream is = in) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = is.read(buf)) > 0) crc.update(buf, 0, n);
        }
        // The hex string has no leading zeros, so CRC 0x00ab12cd gives "ab12cd".
        return Long.toHexString(crc.getValue());
    }

    /**
     * Unpacks /app/zipName into ~/.app/exiftool and returns the path of the exiftool program in it,
     * or null if the zip holds none.
     */
    public String extract(String app, String zipName) throws IOException {
        // For app "belvabex" this is ~/.belvabex/exiftool.
        File dir = new File(System.getProperty("user.home"), "." + app + File.separator + "exiftool");
        String tool = null;
        try (ZipInputStream zin = new ZipInputStream(ToolLoader.class.getResourceAsStream("/" + app + "/" + zipName))) {
            // Entries are written in zip order.
            for (ZipEntry entry; (entry = zin.getNextEntry()) != null;) {
                File file = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are made here as well, because an entry's directory may not come
                // as an entry of its own.
                file.getParentFile().mkdirs();
                // REPLACE_EXISTING lets a changed bundle overwrite an earlier unpack.
                Files.copy(zin, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                String name = file.getName();
                // The first entry named "exiftool" or "exiftool.<ext>" wins, and later matches are
                // still unpacked.
                if (tool == null && (name.equals("exiftool") || name.startsWith("exiftool."))) tool = file.getAbsolutePath();
            }
        }
        return tool;
    }
}
