package com.daltevex.treemap;

import java.awt.Shape;

/**
 * A node as seen by layout algorithms: its size (area weight) and the shape it was laid out to.
 */
public interface TreeMapNode {

    /**
     * Returns the size of the node: the weight its area is proportional to. A parent's size is the
     * sum of its children's sizes.
     */
    double getSize();

    /**
     * Returns the shape the node was laid out to, or null if it has none (not laid out yet, or
     * hidden).
     */
    Shape getShape();

    /**
     * Leaves carry the sizes that parents add up.
     */
    boolean isLeaf();
}
