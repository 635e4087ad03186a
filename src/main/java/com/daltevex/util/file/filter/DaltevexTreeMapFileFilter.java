package com.daltevex.util.file.filter;

/**
 * Accepts TreeMap document archives (.mtm).
 */
public class DaltevexTreeMapFileFilter extends AbstractFileFilter {

    public DaltevexTreeMapFileFilter() {
        // Saved files get ".mtm" unless the name already ends with it.
        super("TreeMap", "mtm");
    }
}
