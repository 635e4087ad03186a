package com.daltevex.util.swing.export.format;

import com.daltevex.util.file.filter.AbstractFileFilter;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

/**
 * One way of exporting the drawing of a component to a file. A format is offered only where
 * {@link #isValid()} holds, and it is picked by the file filter that accepts the file name.
 */
public interface ExportFormat {

    /**
     * @return true when the libraries the format writes with are present
     */
    boolean isValid();

    /**
     * @return the filter of the files of this format; its default extension is the one to add to a
     *         file name without it
     */
    AbstractFileFilter getFileFilter();

    /**
     * Paints the component, at its current size, into the file, replacing what the file held.
     */
    void save(Component component, File file) throws IOException;
}
