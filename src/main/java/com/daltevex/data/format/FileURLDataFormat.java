package com.daltevex.data.format;

import com.daltevex.data.source.DataSource;
import com.daltevex.util.file.filter.AbstractFileFilter;

import java.io.File;
import java.net.URL;

/**
 * A data format read from files or URLs: its file filter (name and extensions), a short type
 * name, and the data source that reads a given file or URL in this format.
 */
public abstract class FileURLDataFormat {

    /**
     * DataSourceFactory matches the type against names with case ignored.
     */
    private final String type;
    private final AbstractFileFilter fileFilter;

    /**
     * @param type       the short name of the format, such as "TreeMap"
     * @param fileFilter the filter that recognises the format's files
     */
    protected FileURLDataFormat(String type, AbstractFileFilter fileFilter) {
        this.type = type;
        this.fileFilter = fileFilter;
    }

    public AbstractFileFilter getFileFilter() {
        return fileFilter;
    }

    public String getType() {
        return type;
    }

    /**
     * The formats in DataSourceFactory return a new source on every call.
     */
    public abstract DataSource getDataSource(File file);

    public abstract DataSource getDataSource(URL url);
}
