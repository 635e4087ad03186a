package com.daltevex.util.file.filter;

import java.io.File;

/**
 * Accepts the plain files (no directories) that the wrapped filter accepts; its name and
 * extensions are those of the wrapped filter.
 */
public class FilesOnlyFileFilter extends AbstractFileFilter {

    private final AbstractFileFilter fileFilter;

    public FilesOnlyFileFilter(AbstractFileFilter fileFilter) {
        // Same name and extensions as the wrapped filter, but never equal to it, because the
        // classes differ.
        super(fileFilter.getName(), fileFilter.getExtensions());
        this.fileFilter = fileFilter;
    }

    @Override
    public boolean accept(File file) {
        // isFile is false for files that do not exist, so they are rejected as well.
        return file.isFile() && fileFilter.accept(file);
    }
}
