package com.daltevex.util.swing.export.format;

import com.daltevex.util.file.filter.JpegFileFilter;

/**
 * Export as JPEG raster image, written with javax.imageio; the pixels the component leaves
 * transparent take its background.
 */
public class JPEGExportFormat extends ImageIOExportFormat {

    public JPEGExportFormat() {
        // Opaque, because JPEG has no alpha channel.
        super("jpeg", new JpegFileFilter(), true);
    }
}
