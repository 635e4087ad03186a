/*
 * Fills leaf nodes with their model color. The fill is a radial gradient when the node is wide
 * enough and high-quality painting is requested, and a flat fill otherwise. Parents, filtered
 * leaves, nodes with a null shape and nodes with a null color stay unpainted. After a fill, the
 * graphics' paint is left set to the last fill.
 */
package com.daltevex.application.treemap.v2.presentation.implementation.treeplot.view.renderer;

import com.daltevex.application.treemap.v2.presentation.implementation.treeplot.view.TreePlotView;
import com.daltevex.helper.ColorHelper;
import com.daltevex.treemap.v2.model.MTreeMapModel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.MultipleGradientPaint;
import java.awt.RadialGradientPaint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class LeafNodeRenderer<N> implements NodeRenderer<N> {
    public LeafNodeRenderer() {
    }

    public void paintNode(Graphics2D gr, TreePlotView<N> treePlotView, N node, Rectangle screen, Shape shape, boolean paintHighQuality) {
        final MTreeMapModel<N> treeMap = treePlotView.getModel().getTreeMapModel();
        if (treeMap.isLeaf(node) && shape != null) {
            try {
                if (!treePlotView.getModel().getFilter().isFiltered(node)) {
                    Color fillColor = treePlotView.getModel().getTreeMapModel().getColor(node);
                    if (fillColor != null) {

                        Color c2 = ColorHelper.brighter(fillColor, 0.80D), c2b = ColorHelper.desaturateColor(c2), c = fillColor;
                        // The gradient needs a width above 6 pixels. A 40-pixel-wide node gets a
                        // radius of 20, centered on the shape's bounds, fading from the
                        // brightened, desaturated c2b at the center to the plain fill color at the
                        // edge. NO_CYCLE paints the fill color beyond the radius.
                        if (screen.width > 6 && paintHighQuality) {
                            try {
                                Rectangle2D r = shape.getBounds2D();
                                gr.setPaint(new RadialGradientPaint(new Point2D.Double(r.getCenterX(), r.getCenterY()), (float) screen.width / 2f, new float[]{0.0f, 1.0f},
                                        new Color[]{c2b, c}, MultipleGradientPaint.CycleMethod.NO_CYCLE));
                            } catch (NoClassDefFoundError e) {
                                // If the gradient classes cannot be loaded or are denied, the node
                                // still gets a flat fill.
                                gr.setPaint(fillColor);
                            } catch (SecurityException e) {
                                gr.setPaint(fillColor);
                            }
                        } else {
                            gr.setPaint(fillColor);
                        }
                        gr.fill(shape);
                    }
                }
            } catch (NoClassDefFoundError e) {
                // This fallback fills in the model color without checking the filter or whether
                // the color is null.
                gr.setColor(treePlotView.getModel().getTreeMapModel().getColor(node));
                gr.fill(shape);
            }
        }
    }

}
