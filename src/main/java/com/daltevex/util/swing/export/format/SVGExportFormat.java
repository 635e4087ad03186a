package com.daltevex.util.swing.export.format;

import com.daltevex.util.file.filter.AbstractFileFilter;
import com.daltevex.util.file.filter.SvgFileFilter;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.w3c.dom.Document;

/**
 * Export as SVG vector drawing, painted on a Batik SVGGraphics2D (batik-svggen) whose canvas has
 * the component's size, and written in UTF-8 with CSS style attributes. Invalid when that library
 * is missing.
 */
public class SVGExportFormat implements ExportFormat {

    /**
     * Batik writes the root element in this namespace.
     */
    private static final String SVG_NAMESPACE = "http://www.w3.org/2000/svg";

    private final AbstractFileFilter fileFilter = new SvgFileFilter();

    public boolean isValid() {
        return ClassAvailability.isAvailable("org.apache.batik.svggen.SVGGraphics2D");
    }

    public AbstractFileFilter getFileFilter() {
        return fileFilter;
    }

    public void save(Component component, File file) throws IOException {
        // A generic DOM is enough, because the document is only built up and written out.
        final Document document = GenericDOMImplementation.getDOMImplementation().createDocument(SVG_NAMESPACE, "svg", null);
        final SVGGraphics2D g = new SVGGraphics2D(document);
        // Gives the root element the component's width and height.
        g.setSVGCanvasSize(component.getSize());
        // The drawing is complete before the file is opened, so a failure while painting leaves
        // the file as it was.
        component.print(g);
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            // true writes styles as CSS style attributes instead of separate presentation
            // attributes.
            g.stream(out, true);
        }
    }
}
