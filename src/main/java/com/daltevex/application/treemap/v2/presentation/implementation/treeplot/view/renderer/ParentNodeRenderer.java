/*
 * Outlines non-leaf nodes in their model color, and gives a highlighted parent a 10%-opacity fill
 * under the outline. Leaves and null shapes draw nothing.
 */
package com.daltevex.application.treemap.v2.presentation.implementation.treeplot.view.renderer;

import com.daltevex.application.treemap.v2.presentation.implementation.treeplot.view.TreePlotView;
import com.daltevex.treemap.v2.model.MTreeMapModel;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;

public class ParentNodeRenderer<N> implements NodeRenderer<N> {
    public ParentNodeRenderer() {
    }

    public void paintNode(Graphics2D gr, TreePlotView<N> treePlotView, N o, Rectangle screen, Shape shape, boolean paintHighQuality) {
        MTreeMapModel<N> treeMap = treePlotView.getModel().getTreeMapModel();
        if (!treeMap.isLeaf(o)) {
            // The color is set even when the shape is null, so the graphics' color changes without
            // anything being drawn.
            gr.setColor(treePlotView.getModel().getTreeMapModel().getColor(o));
            if (shape != null) {
                if (treePlotView.getModel().getHighlighting().isSelected(o)) {
                    Composite c = gr.getComposite();
                    // The fill uses 0.1 alpha; the composite is then restored so the outline is
                    // drawn fully opaque.
                    gr.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.1f));
                    gr.fill(shape);
                    gr.setComposite(c);
                    gr.draw(shape);
                } else {
                    gr.draw(shape);
                }
            }
        }
    }

}
