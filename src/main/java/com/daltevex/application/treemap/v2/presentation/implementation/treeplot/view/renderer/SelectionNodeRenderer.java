/*
 * Outlines leaves that are highlighted or selected, tracing the view's rendered shape rather than
 * the shape passed in. The highlight is drawn first with a 4-pixel stroke, then the selection with
 * a 2-pixel stroke in the look-and-feel's table selection color. A leaf in both states therefore
 * shows the thinner selection line over the wider highlight.
 */
package com.daltevex.application.treemap.v2.presentation.implementation.treeplot.view.renderer;

import com.daltevex.application.treemap.v2.presentation.implementation.treeplot.model.TreePlotModel;
import com.daltevex.application.treemap.v2.presentation.implementation.treeplot.view.TreePlotView;
import com.daltevex.treemap.v2.model.MTreeMapModel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;

import javax.swing.UIManager;

public class SelectionNodeRenderer<N> implements NodeRenderer<N> {
    private final Color selectionColor = new Color(177, 218, 227);
    /**
     * Nearly opaque, with alpha 240 of 255.
     */
    private final Color highlightColor = new Color(177, 218, 227, 240);

    public void paintNode(Graphics2D gr, TreePlotView<N> treePlotView, N object, Rectangle screen, Shape shape, boolean paintHighQuality) {
        final TreePlotModel<N> treePlotModel = treePlotView.getModel();
        final MTreeMapModel<N> treeMap = treePlotModel.getTreeMapModel();
        if (treeMap.isLeaf(object)) {
            // Leaves with null or empty screen bounds get no outline.
            if (screen != null && screen.width > 0 && screen.height > 0) {

                if (treePlotModel.getHighlighting().isSelected(object)) {
                    gr.setPaint(highlightColor);
                    // The stroke is saved and restored so each outline leaves the caller's stroke
                    // unchanged.
                    final Stroke stroke = gr.getStroke();
                    gr.setStroke(new BasicStroke(4.0f));
                    gr.draw(treePlotView.getRenderedShape(object));
                    gr.setStroke(stroke);
                }

                if (treePlotModel.getSelection().isSelected(object)) {
                    gr.setPaint((Color) UIManager.get("Table.selectionBackground"));
                    final Stroke stroke = gr.getStroke();
                    gr.setStroke(new BasicStroke(2.0f));
                    gr.draw(treePlotView.getRenderedShape(object));
                    gr.setStroke(stroke);
                }
            }
        }
    }

}
