package com.daltevex.util.swing.export.format;

import com.daltevex.util.file.filter.ExtensionFileFilter;

import java.awt.Dimension;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.freehep.graphics2d.VectorGraphics;
import org.freehep.graphicsio.ps.EPSGraphics2D;
import org.freehep.graphicsio.ps.PSGraphics2D;

/**
 * Export as PostScript vector drawing, painted on a FreeHEP PSGraphics2D
 * (freehep-graphicsio-ps); a file named *.eps gets Encapsulated PostScript, with the drawing's
 * bounding box, from the EPSGraphics2D of the same library. Invalid when that library is missing.
 */
public class PostscriptExportFormat extends FreeHEPExportFormat {

    public PostscriptExportFormat() {
        super("org.freehep.graphicsio.ps.PSGraphics2D", new ExtensionFileFilter("PostScript Document", "ps", "eps"));
    }

    @Override
    protected VectorGraphics createGraphics(OutputStream out, Dimension size, File file) {
        // Locale.ROOT, so "X.EPS" is matched in any locale, Turkish included.
        if (file.getName().toLowerCase(Locale.ROOT).endsWith(".eps")) {
            return new EPSGraphics2D(out, size);
        }
        // PSGraphics2D ends its page without showpage, so nothing would be rendered or printed: the
        // document is held until it is closed, then written with showpage before its trailer.
        return new PSGraphics2D(new ByteArrayOutputStream() {
            @Override
            public void close() throws IOException {
                // ISO-8859-1 maps each byte to one char and back, so any bytes survive the round
                // trip.
                final String document = toString(StandardCharsets.ISO_8859_1);
                // The last "%%Trailer" is taken, so an earlier one inside the drawing is not
                // matched.
                final int trailer = document.lastIndexOf("%%Trailer");
                // out is the file stream save opened, and save closes it, so it is not closed
                // here.
                out.write((document.substring(0, trailer) + "showpage" + System.lineSeparator() + document.substring(trailer)).getBytes(StandardCharsets.ISO_8859_1));
            }
        }, size);
    }
}
