package com.daltevex.data.type;

import java.io.File;
import java.io.Serializable;

/**
 * Cell value for a column of file references; the treemap offers to open the file as data. Files
 * compare and sort by their path.
 */
public class DataFile implements Comparable<DataFile>, Serializable {

    private static final long serialVersionUID = 1L;

    private final File file;

    public DataFile(File file) {
        // file must not be null; compareTo, equals and hashCode dereference it.
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    @Override
    public int compareTo(DataFile o) {
        // File.compareTo compares paths as strings, with case significance depending on the
        // platform: significant on UNIX, ignored on Windows.
        return file.compareTo(o.file);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DataFile && file.equals(((DataFile) o).file);
    }

    @Override
    public int hashCode() {
        return file.hashCode();
    }

    /**
     * @return the path of the file
     */
    @Override
    public String toString() {
        return file.getPath();
    }
}
