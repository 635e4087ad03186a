/*
 * Contract for painting one node, given its screen bounds, its shape, and whether high-quality
 * painting is wanted.
 */
package com.daltevex.application.treemap.v2.presentation.implementation.treeplot.view.renderer;

import com.daltevex.application.treemap.v2.presentation.implementation.treeplot.view.TreePlotView;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;

public interface NodeRenderer<N> {

    void paintNode(Graphics2D gr, TreePlotView<N> treeMapView, N node, Rectangle screen, Shape shape, boolean paintHighQuality);
}
