package com.daltevex.util.swing.export.format;

import com.daltevex.util.file.filter.PngFileFilter;

/**
 * Export as PNG raster image, with the transparency the component leaves, written with
 * javax.imageio.
 */
public class PNGExportFormat extends ImageIOExportFormat {

    public PNGExportFormat() {
        // Not opaque: the ARGB image keeps the transparency the component leaves.
        super("png", new PngFileFilter(), false);
    }
}
