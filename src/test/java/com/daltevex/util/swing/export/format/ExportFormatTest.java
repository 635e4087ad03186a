/*
 * Saves a red 40 x 30 panel in each of the eight export formats into a temporary directory and
 * checks the written file. Raster formats are read back for their size and centre color, SVG is
 * parsed for its root element and width, PDF and PostScript are checked for their headers, and EMF
 * for its header record.
 */
package com.daltevex.util.swing.export.format;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

class ExportFormatTest {

    @Test
    void everyFormatWritesAFileOfItsKind(@TempDir Path dir) throws Exception {
        final JPanel panel = new JPanel();
        panel.setBackground(Color.red);
        // The panel is not in a window, so it is given a size directly for the export to use.
        panel.setSize(40, 30);
        final ExportFormat[] formats = {new PNGExportFormat(), new JPEGExportFormat(), new GIFExportFormat(), new TIFFExportFormat(),
                new SVGExportFormat(), new PDFExportFormat(), new PostscriptExportFormat(), new EMFExportFormat()};
        for (ExportFormat format : formats) {
            assertTrue(format.isValid());
            // Each file gets its format's default extension, and that format's filter must accept
            // it.
            final File file = dir.resolve("out." + format.getFileFilter().getDefaultExtension()).toFile();
            assertTrue(format.getFileFilter().accept(file));
            format.save(panel, file);
            final byte[] bytes = Files.readAllBytes(file.toPath());
            // ISO-8859-1 maps each byte to one character, so string offsets equal byte offsets.
            final String text = new String(bytes, StandardCharsets.ISO_8859_1);
            if (format instanceof ImageIOExportFormat) {
                final BufferedImage image = ImageIO.read(file);
                assertEquals(40, image.getWidth());
                assertEquals(30, image.getHeight());
                // Painted red (JPEG is lossy).
                final Color pixel = new Color(image.getRGB(20, 15));
                // JPEG may shift the color, so only strong red and weak green are required.
                assertTrue(pixel.getRed() > 200 && pixel.getGreen() < 50, file.getName());
            } else if (format instanceof SVGExportFormat) {
                final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // Stops the parser from loading any external DTD the SVG declares, so parsing
                // needs no network.
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                final Element svg = factory.newDocumentBuilder().parse(file).getDocumentElement();
                assertEquals("svg", svg.getTagName());
                assertEquals("40", svg.getAttribute("width"));
            } else if (format instanceof PDFExportFormat) {
                // A PDF must start with its version marker and end with the end-of-file marker.
                assertTrue(text.startsWith("%PDF-") && text.trim().endsWith("%%EOF"));
            } else if (format instanceof PostscriptExportFormat) {
                assertTrue(text.startsWith("%!PS-Adobe-"));
            } else {
                // EMF header record: type 1, signature " EMF" at offset 40.
                assertEquals(1, bytes[0]);
                assertEquals(" EMF", text.substring(40, 44));
            }
        }
    }
}
