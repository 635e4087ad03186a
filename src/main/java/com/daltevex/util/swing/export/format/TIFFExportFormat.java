package com.daltevex.util.swing.export.format;

import com.daltevex.util.file.filter.ExtensionFileFilter;

/**
 * Export as TIFF raster image, with the transparency the component leaves, written with the
 * ImageIO TIFF writer that the JDK has since Java 9.
 */
public class TIFFExportFormat extends ImageIOExportFormat {

    public TIFFExportFormat() {
        // Not opaque, so alpha is kept. Both .tif and .tiff are accepted.
        super("tiff", new ExtensionFileFilter("TIFF Image", "tif", "tiff"), false);
    }
}
