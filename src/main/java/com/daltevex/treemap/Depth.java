package com.daltevex.treemap;

/**
 * How many levels of the hierarchy are displayed; its toString is its name in
 * {@link DepthFactory}.
 */
public interface Depth {

    /**
     * Returns whether nodes of a level are drawn; the current root is level 0, its children level
     * 1.
     */
    boolean display(int level);
}
