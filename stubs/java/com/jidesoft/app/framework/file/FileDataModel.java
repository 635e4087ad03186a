// Stands in for the commercial JIDE Desktop Application Framework class of the same name, with the
// members that TreeMap's code uses.
package com.jidesoft.app.framework.file;

import com.jidesoft.app.framework.BasicDataModel;
import com.jidesoft.app.framework.DataModelException;

import java.io.File;
import java.io.IOException;

/**
 * A document bound to a file and the {@link FileFormat} it is read and written with. Its criteria
 * is the file, its name the file name.
 */
public class FileDataModel extends BasicDataModel {

    private FileFormat format;
    private File file;

    public FileDataModel(FileFormat format, File file) {
        this.format = format;
        this.file = file;
    }

    /**
     * Reads the file through the format into the data.
     */
    public void openData() throws DataModelException {
        try {
            setData(format.readData(file));
        } catch (IOException e) {
            throw new DataModelException("Cannot read " + file + ": " + e.getMessage(), e);
        }
        setModified(false);
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public FileFormat getFormat() {
        return format;
    }

    public void setFormat(FileFormat format) {
        this.format = format;
    }

    @Override
    public Object getCriteria() {
        return file;
    }

    @Override
    public String getName() {
        return file != null ? file.getName() : super.getName();
    }
}
