package com.daltevex.util.swing.export.format;

import com.daltevex.util.file.filter.PdfFileFilter;

import java.awt.Dimension;
import java.io.File;
import java.io.OutputStream;

import org.freehep.graphics2d.VectorGraphics;
import org.freehep.graphicsio.pdf.PDFGraphics2D;
import org.freehep.util.UserProperties;

/**
 * Export as PDF vector drawing, painted on a FreeHEP PDFGraphics2D (freehep-graphicsio-pdf), with
 * text kept as text. Invalid when that library is missing.
 */
public class PDFExportFormat extends FreeHEPExportFormat {

    public PDFExportFormat() {
        super("org.freehep.graphicsio.pdf.PDFGraphics2D", new PdfFileFilter());
    }

    @Override
    protected VectorGraphics createGraphics(OutputStream out, Dimension size, File file) {
        final PDFGraphics2D g = new PDFGraphics2D(out, size);
        final UserProperties properties = new UserProperties();
        // Text is written as PDF text, so it stays selectable but depends on the fonts.
        properties.setProperty(PDFGraphics2D.TEXT_AS_SHAPES, false);
        // Set before startExport, which reads the properties.
        g.setProperties(properties);
        return g;
    }
}
