package com.daltevex.util.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * File utilities.
 */
public class FileHelper {

    private FileHelper() {
    }

    /**
     * Appends "." and the suffix to the file name unless the name already ends with it (case
     * ignored). Any other extension stays, so "data.txt" with "mtm" gives "data.txt.mtm".
     *
     * @return the file with the suffix, or null for a null file
     */
    public static File addSuffix(File file, String suffix) {
        // The suffix must not be null when the file isn't. The dot in the test keeps "xmtm" from
        // counting as ending in "mtm".
        if (file == null || file.getName().toLowerCase(Locale.ROOT).endsWith("." + suffix.toLowerCase(Locale.ROOT))) {
            return file;
        }
        // Built from getPath, so the directory stays: "dir/data" gives "dir/data.mtm".
        return new File(file.getPath() + "." + suffix);
    }

    /**
     * Copies everything left in the input to the output. Neither stream is closed, so the output
     * can take further data (such as the next entry of a zip archive).
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        // Blocks until the input ends.
        in.transferTo(out);
    }
}
