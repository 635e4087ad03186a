package com.daltevex.treemap;

import java.awt.Graphics2D;

/**
 * How a node's shape is painted (flat, cushion...); its toString is its name in
 * {@link RenderingFactory}.
 */
public interface Rendering {

    /**
     * Paints a node's shape in its color; nodes without shape or color are not painted.
     */
    <N> void paint(Graphics2D g, TreeMapModel<N> model, N node);
}
