/*
 * Walks the model's tree from the current root and passes each visible node to one NodeRenderer.
 * All of a node's children are painted before any of its grandchildren, so deeper nodes draw over
 * their ancestors. A non-null, cancelled future stops the walk at the next check. The depth
 * setting limits how many levels below the current root are painted.
 */
package com.daltevex.application.treemap.v2.presentation.implementation.treeplot.view.renderer;

import com.daltevex.application.treemap.v2.presentation.implementation.treeplot.model.TreePlotModel;
import com.daltevex.application.treemap.v2.presentation.implementation.treeplot.view.TreePlotView;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.concurrent.FutureTask;

/**
 * A renderer that contributes geometries (nodes) to the underlying {@link TreePlotView}.
 *
 */
public class NodesTreePlotRenderer<N> implements TreePlotRenderer<N> {
    private final NodeRenderer nodeRenderer;

    public NodesTreePlotRenderer(NodeRenderer nodeRenderer) {
        this.nodeRenderer = nodeRenderer;
    }

    @Override
    public void paint(Graphics2D gr, TreePlotView<N> treePlotView, FutureTask future) {
        // A cancelled future ends the pass before anything is painted; paintChildren repeats this
        // check at every level.
        if (future != null && future.isCancelled()) {
            return;
        }

        TreePlotModel treePlotModel = treePlotView.getModel();
        if (treePlotModel != null) {
            Object root = treePlotModel.getCurrentRoot();
            if (root != null) {
                // Optimization: Do not use anti-aliasing for printing operations and SVG export
                boolean paintHighQuality = !treePlotView.isPaintingForPrint() && !"org.apache.batik.svggen.SVGGraphics2D".equals(gr.getClass().getCanonicalName());

                // The current root is painted itself only when it is not the model's root; the
                // model's root is never drawn.
                if (!treePlotModel.getTreeMapModel().isRoot(root)) {
                    final Rectangle screenBounds = treePlotView.getScreenBounds((N) root);
                    final Shape screenShape = treePlotView.getScreenShape((N) root);
                    nodeRenderer.paintNode(gr, treePlotView, root, screenBounds, screenShape, paintHighQuality);
                }

                paintChildren(gr, treePlotModel, treePlotView, (N) root, 1, future, paintHighQuality); // skip rendering of root
            }
        }
    }

    private void paintChildren(final Graphics2D gr, TreePlotModel<N> treePlotModel, final TreePlotView<N> treePlotView, final N node, int level, FutureTask future, boolean paintHighQuality) {
        if (future != null && future.isCancelled()) {
            return;
        }

        // Level 1 is the current root's children. When the depth setting rejects a level, neither
        // that level nor anything below it is painted.
        if (!treePlotModel.getSettings().getDepth().display(level)) {
            return;
        }

        for (N child : treePlotModel.getTreeMapModel().getChildren(node)) {
            final Rectangle screenBounds = treePlotView.getScreenBounds(child);
            final Shape screenShape = treePlotView.getScreenShape(child);
            nodeRenderer.paintNode(gr, treePlotView, child, screenBounds, screenShape, paintHighQuality);
        }

        level++;

        // The second pass recurses only into children whose model bounds are non-null with
        // positive width and height, so a zero-area child's whole subtree is skipped.
        for (N child : treePlotModel.getTreeMapModel().getChildren(node)) {
            Rectangle2D r2 = treePlotModel.getTreeMapModel().getBounds(child);
            if (r2 != null) {
                if (r2.getWidth() > 0 && r2.getHeight() > 0) {
                    paintChildren(gr, treePlotModel, treePlotView, child, level, future, paintHighQuality);
                }
            }
        }
    }
}
