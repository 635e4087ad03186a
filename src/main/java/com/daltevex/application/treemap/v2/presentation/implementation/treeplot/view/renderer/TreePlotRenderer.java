/*
 * Contract for one painting layer of a tree plot view; the future may be null, and
 * NodesTreePlotRenderer checks it for cancellation.
 */
package com.daltevex.application.treemap.v2.presentation.implementation.treeplot.view.renderer;

import com.daltevex.application.treemap.v2.presentation.implementation.treeplot.view.TreePlotView;

import java.awt.Graphics2D;
import java.util.concurrent.FutureTask;

/**
 * A renderer that paints onto a {@link TreePlotView}.
 *
 */
public interface TreePlotRenderer<N> {
    void paint(Graphics2D gr, TreePlotView<N> treePlotView, FutureTask future);
}
