// Stands in for the commercial JIDE Desktop Application Framework class of the same name, with the
// members that TreeMap's code uses.
package com.jidesoft.app.framework.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Plain-text documents (.txt, .text) read and written as UTF-8; the document data is a String.
 */
public class TextFileFormat extends FileFormat {

    public TextFileFormat() {
        super(new String[]{"txt", "text"}, "Text Documents", "text", null);
    }

    @Override
    public Object makeDefaultData() {
        return "";
    }

    @Override
    public Object readData(File file) throws UnsupportedFormatException, FileNotFoundException, IOException {
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        return Files.readString(file.toPath(), StandardCharsets.UTF_8);
    }

    @Override
    public void writeData(File file, Object data) throws UnsupportedFormatException, FileNotFoundException, IOException {
        Files.writeString(file.toPath(), data != null ? data.toString() : "", StandardCharsets.UTF_8);
    }
}
