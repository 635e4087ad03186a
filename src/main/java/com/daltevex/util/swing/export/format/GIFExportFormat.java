package com.daltevex.util.swing.export.format;

import com.daltevex.util.file.filter.GifFileFilter;

/**
 * Export as GIF raster image, written with javax.imageio; the pixels the component leaves
 * transparent take its background.
 */
public class GIFExportFormat extends ImageIOExportFormat {

    public GIFExportFormat() {
        // Opaque, because GIF has no alpha channel.
        super("gif", new GifFileFilter(), true);
    }
}
