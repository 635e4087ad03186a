package com.daltevex.util.swing.export.format;

import com.daltevex.util.file.filter.ExtensionFileFilter;

import java.awt.Dimension;
import java.io.File;
import java.io.OutputStream;

import org.freehep.graphics2d.VectorGraphics;
import org.freehep.graphicsio.emf.EMFGraphics2D;

/**
 * Export as Windows Enhanced Metafile (EMF) vector drawing, painted on a FreeHEP EMFGraphics2D
 * (freehep-graphicsio-emf), device independent so that it also works headless. Invalid when that
 * library is missing.
 */
public class EMFExportFormat extends FreeHEPExportFormat {

    public EMFExportFormat() {
        // The class name must be the class createGraphics builds, since isValid tests its
        // presence.
        super("org.freehep.graphicsio.emf.EMFGraphics2D", new ExtensionFileFilter("Windows Enhanced Metafile", "emf"));
    }

    @Override
    protected VectorGraphics createGraphics(OutputStream out, Dimension size, File file) {
        final EMFGraphics2D g = new EMFGraphics2D(out, size);
        // The header then describes a fixed reference device rather than the screen, which a
        // headless export has not got.
        g.setDeviceIndependent(true);
        // The graphics is returned before startExport, which writes the header with these
        // settings.
        return g;
    }
}
