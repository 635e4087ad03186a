package com.daltevex.util.swing.export.format;

import com.daltevex.util.file.filter.AbstractFileFilter;

import java.awt.Component;
import java.awt.Dimension;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.invoke.MethodHandles;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.freehep.graphics2d.VectorGraphics;

/**
 * Vector export through a FreeHEP VectorGraphics of the format: the component prints itself onto
 * it, between the start and the end of the export, at its current size.
 */
abstract class FreeHEPExportFormat implements ExportFormat {

    static {
        // Runs when the first FreeHEP format is initialised, before any export can load
        // PixelGraphics2D.
        definePixelGraphics2D();
    }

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
        // FileOutputStream empties an existing file. A second close after endExport closes the
        // stream has no effect.
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            final VectorGraphics g = createGraphics(out, component.getSize(), file);
            // Writes the header before the component paints.
            g.startExport();
            // print rather than paint, so Swing draws straight onto g without its back buffer.
            component.print(g);
            // Writes the trailer and closes the stream.
            g.endExport();
        }
    }

    /**
     * Every image a FreeHEP graphics writes goes through PixelGraphics2D, whose static initialiser
     * calls the X11 graphics environment's isDisplayLocal() as a static method; it is an instance
     * method since Java 7, so on Linux the initialiser fails with a NullPointerException and every
     * export holding an image with it. The class is defined here, before anything loads it, from
     * its own bytes with that class name changed to one that does not exist, so it takes the path
     * it takes on other systems. If it has been loaded already, it is left as it is.
     */
    private static void definePixelGraphics2D() {
        try (InputStream in = VectorGraphics.class.getResourceAsStream("PixelGraphics2D.class")) {
            final byte[] bytes = in.readAllBytes();
            // Both names are 30 bytes and differ only in case, so the class file's string lengths
            // and offsets stay valid.
            final byte[] from = "sun.awt.X11GraphicsEnvironment".getBytes(StandardCharsets.US_ASCII);
            final byte[] to = "sun.awt.X11GraphicsEnvironmenT".getBytes(StandardCharsets.US_ASCII);
            // Replaces every occurrence, not just the first.
            for (int i = 0; i + from.length <= bytes.length; i++) {
                if (Arrays.equals(bytes, i, i + from.length, from, 0, from.length)) {
                    System.arraycopy(to, 0, bytes, i, to.length);
                }
            }
            // The resource was read next to VectorGraphics, so the class belongs to the package
            // this lookup defines into. A class already defined there raises a LinkageError.
            MethodHandles.privateLookupIn(VectorGraphics.class, MethodHandles.lookup()).defineClass(bytes);
        } catch (IOException | IllegalAccessException | LinkageError e) {
            // already loaded, or not the expected class file: FreeHEP's own class is used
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
