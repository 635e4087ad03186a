package com.daltevex.util.swing.export.format;

import com.daltevex.util.file.filter.AbstractFileFilter;

import java.awt.Component;
import java.awt.Dimension;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.freehep.graphics2d.VectorGraphics;

/**
 * Vector export through a FreeHEP VectorGraphics of the format: the component prints itself onto
 * it, between the start and the end of the export, at its current size.
 */
abstract class FreeHEPExportFormat implements ExportFormat {

    private final String graphicsClassName;
    private final AbstractFileFilter fileFilter;

    /**
     * @param graphicsClassName the FreeHEP graphics class of the format, whose presence makes the
     *                          format valid
     * @param fileFilter        the filter of the files of the format
     */
    FreeHEPExportFormat(String graphicsClassName, AbstractFileFilter fileFilter) {
        this.graphicsClassName = graphicsClassName;
        this.fileFilter = fileFilter;
    }

    public boolean isValid() {
        return ClassAvailability.isAvailable(graphicsClassName);
    }

    public AbstractFileFilter getFileFilter() {
        return fileFilter;
    }

    public void save(Component component, File file) throws IOException {
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            final VectorGraphics g = createGraphics(out, component.getSize(), file);
            g.startExport();
            component.print(g);
            // Writes the trailer and closes the stream.
            g.endExport();
        }
    }

    /**
     * @param out  the stream to write to
     * @param size the size of the drawing
     * @param file the file being written, whose name may choose a variant of the format
     * @return the graphics of the format, with its properties set
     */
    protected abstract VectorGraphics createGraphics(OutputStream out, Dimension size, File file);
}
