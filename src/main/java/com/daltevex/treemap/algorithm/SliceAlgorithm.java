package com.daltevex.treemap.algorithm;

import com.daltevex.treemap.MutableTreeMapNode;

import java.awt.geom.Rectangle2D;

/**
 * Slice layout: the children are strips across the longer side of the parent, in order.
 */
public class SliceAlgorithm extends RectangleAlgorithm {

    @Override
    protected void layout(MutableTreeMapNode[] nodes, int start, int end, Rectangle2D area) {
        // A square area is cut side by side.
        slice(nodes, start, end, area, area.getWidth() >= area.getHeight());
    }

    @Override
    public String toString() {
        return "Slice";
    }
}
