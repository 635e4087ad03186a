package com.daltevex.util.file.filter;

/**
 * Accepts PNG images (.png); the default extension is also the ImageIO format name.
 */
public class PngFileFilter extends AbstractFileFilter {

    public PngFileFilter() {
        // "png" is both the suffix for saved files and the ImageIO format name.
        super("PNG Image", "png");
    }
}
