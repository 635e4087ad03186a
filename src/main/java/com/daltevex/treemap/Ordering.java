package com.daltevex.treemap;

/**
 * Order in which siblings are laid out (by size, by name, unsorted...); its toString is its name
 * in {@link OrderingFactory}.
 */
public interface Ordering {

    /**
     * Puts the siblings in layout order, in place.
     */
    void order(MutableTreeMapNode[] nodes);
}
