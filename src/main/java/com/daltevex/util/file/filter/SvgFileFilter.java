package com.daltevex.util.file.filter;

/**
 * Accepts SVG files (.svg).
 */
public class SvgFileFilter extends AbstractFileFilter {

    public SvgFileFilter() {
        // Saved files get ".svg" unless the name already ends with it.
        super("SVG Image", "svg");
    }
}
