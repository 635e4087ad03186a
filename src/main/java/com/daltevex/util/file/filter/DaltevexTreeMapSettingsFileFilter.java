package com.daltevex.util.file.filter;

/**
 * Accepts TreeMap settings files (.mtms, XML with a TreeMap root).
 */
public class DaltevexTreeMapSettingsFileFilter extends AbstractFileFilter {

    public DaltevexTreeMapSettingsFileFilter() {
        // Saved settings get ".mtms" unless the name already ends with it.
        super("TreeMap Settings", "mtms");
    }
}
