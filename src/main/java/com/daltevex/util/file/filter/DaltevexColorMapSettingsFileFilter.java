package com.daltevex.util.file.filter;

/**
 * Accepts the color map settings files (XML) written by the color map editors (.mtmc).
 */
public class DaltevexColorMapSettingsFileFilter extends AbstractFileFilter {

    public DaltevexColorMapSettingsFileFilter() {
        // "mtmc" is the extension addSuffix gives saved color map settings.
        super("Color Map Settings", "mtmc");
    }
}
