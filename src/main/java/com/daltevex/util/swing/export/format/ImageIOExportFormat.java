package com.daltevex.util.swing.export.format;

import com.daltevex.util.file.filter.AbstractFileFilter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Raster export: the component is painted into an image of its size, which an ImageIO writer of
 * the format saves. Formats without an alpha channel get the image filled with the component's
 * background first, so the pixels the component leaves transparent take that colour.
 * <p>
 * The JDK's writer of the format is preferred: other writers on the class path are used only where
 * the JDK has none (FreeHEP registers a GIF writer that fails on current JDKs).
 */
abstract class ImageIOExportFormat implements ExportFormat {

    private final String formatName;
    private final AbstractFileFilter fileFilter;
    private final boolean opaque;

    /**
     * @param formatName the ImageIO format name of the writer
     * @param fileFilter the filter of the files of the format
     * @param opaque     whether the format has no alpha channel
     */
    ImageIOExportFormat(String formatName, AbstractFileFilter fileFilter, boolean opaque) {
        this.formatName = formatName;
        this.fileFilter = fileFilter;
        this.opaque = opaque;
    }

    /**
     * True when ImageIO has a writer for the format.
     */
    public boolean isValid() {
        // Any writer makes the format valid, even one that is not the JDK's; getWriter falls back
        // to it.
        return ImageIO.getImageWritersByFormatName(formatName).hasNext();
    }

    public AbstractFileFilter getFileFilter() {
        return fileFilter;
    }

    public void save(Component component, File file) throws IOException {
        // A component of zero width or height makes this throw IllegalArgumentException.
        final BufferedImage image = new BufferedImage(component.getWidth(), component.getHeight(),
                opaque ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g = image.createGraphics();
        try {
            if (opaque) {
                // A component without a parent may have no background of its own.
                final Color background = component.getBackground();
                g.setColor(background != null ? background : Color.white);
                // The fill comes before print, so the component paints over the background.
                g.fillRect(0, 0, image.getWidth(), image.getHeight());
            }
            component.print(g);
        } finally {
            // Painting is finished and the graphics disposed before anything is written.
            g.dispose();
        }
        final ImageWriter writer = getWriter();
        if (writer == null) {
            // Thrown before the file is opened, so an existing file is left untouched.
            throw new IOException("No " + formatName + " image writer for " + file);
        }
        // The file output stream empties the file, which an image output stream on the file
        // itself would not.
        try (OutputStream out = new FileOutputStream(file); ImageOutputStream imageOut = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(imageOut);
            writer.write(image);
        } finally {
            // The writer is taken afresh for each save and released here even when writing fails.
            writer.dispose();
        }
    }

    /**
     * @return the JDK's writer of the format, else another one, else null
     */
    private ImageWriter getWriter() {
        ImageWriter chosen = null;
        for (Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName(formatName); writers.hasNext(); ) {
            final ImageWriter writer = writers.next();
            // The first writer is kept unless a writer from java.desktop turns up. Writers on the
            // class path sit in the unnamed module, whose name is null. Among several JDK writers
            // the last wins.
            if (chosen == null || "java.desktop".equals(writer.getClass().getModule().getName())) {
                chosen = writer;
            }
        }
        return chosen;
    }
}
