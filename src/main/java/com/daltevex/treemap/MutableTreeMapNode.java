package com.daltevex.treemap;

import java.awt.Shape;

/**
 * A {@link TreeMapNode} whose shape an {@link Algorithm} assigns during its layout.
 */
public interface MutableTreeMapNode extends TreeMapNode {

    /**
     * Set by the algorithm during layout and replaced on each later layout.
     */
    void setShape(Shape shape);
}
