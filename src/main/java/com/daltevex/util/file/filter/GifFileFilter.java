package com.daltevex.util.file.filter;

/**
 * Accepts GIF images (.gif); the default extension is also the ImageIO format name.
 */
public class GifFileFilter extends AbstractFileFilter {

    public GifFileFilter() {
        // "gif" is both the suffix for saved files and the format name passed to ImageIO.
        super("GIF Image", "gif");
    }
}
