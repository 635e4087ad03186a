package com.daltevex.treemap;

import java.awt.Shape;

/**
 * Treemap layout algorithm: gives each child a shape inside its parent's shape, with an area
 * proportional to the child's size; its toString is its name in {@link AlgorithmFactory}.
 */
public interface Algorithm {

    /**
     * Lays out the children of one parent, calling setShape on each child.
     *
     * @param shape    the part of the parent's shape to fill
     * @param parent   the parent
     * @param children the children, in layout order, all with a positive size
     * @param factor   the area the shape offers per unit of size
     * @param worker   the running worker, polled for cancellation
     * @return true when the layout stopped because the worker was cancelled
     */
    boolean doLayout(Shape shape, MutableTreeMapNode parent, MutableTreeMapNode[] children, double factor, TreeMapWorker worker);
}
