package com.daltevex.application.treemap.v2.presentation.implementation.treeplot.view.renderer;

import com.daltevex.application.treemap.v2.presentation.implementation.treeplot.view.TreePlotView;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.concurrent.FutureTask;

/**
 * Paints the grid lines of both axis guides in a light gray, beneath whatever is painted after it.
 */
public class GridTreePlotRenderer implements TreePlotRenderer {
    private final Color gridColor = new Color(230, 230, 230);
    private final boolean visible = true;

    public void paint(Graphics2D g2d, TreePlotView treePlotView, FutureTask future) {
        Rectangle plotArea = new Rectangle(treePlotView.getSize());

        // The view's graphics already has its origin at the view's corner, so the child graphics is
        // only clipped to the view's size, and it is disposed so the caller's graphics is left
        // unchanged.
        final Graphics2D gr = (Graphics2D) g2d.create(plotArea.x, plotArea.y, plotArea.width, plotArea.height);
        gr.setColor(gridColor);
        Dimension d = new Dimension(plotArea.width, plotArea.height);

        treePlotView.getXGuide().drawGrid(gr, d);
        treePlotView.getYGuide().drawGrid(gr, d);

        gr.dispose();
    }
}
