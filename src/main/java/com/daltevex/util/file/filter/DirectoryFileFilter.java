package com.daltevex.util.file.filter;

import java.io.File;

/**
 * Accepts directories only, for opening a directory as data. It has no extensions.
 */
public class DirectoryFileFilter extends AbstractFileFilter {

    public DirectoryFileFilter() {
        super("Directory");
    }

    @Override
    public boolean accept(File file) {
        // Extensions play no part: any directory passes, and no plain file does.
        return file.isDirectory();
    }
}
