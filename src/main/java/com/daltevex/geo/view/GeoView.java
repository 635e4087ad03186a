/*
 * Draws the geometry of each row of a GeoModel. The two range models are reset to the map's bounds
 * by setModel and can be changed from outside; any change triggers a repaint. On each paint,
 * paintComponent derives one scale and a world origin from the two windows and passes them to
 * Java2DConverter as a point mapping.
 */
package com.daltevex.geo.view;

import com.daltevex.geo.model.GeoModel;
import com.daltevex.util.range.MBoundedRangeModel;
import com.daltevex.util.range.SimpleBoundedRangeModel;
import com.vividsolutions.jts.geom.Coordinate;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

/**
 * Paints a map's geometries, filled and outlined. The x and y range models hold the map's world
 * bounds (minimum and maximum) and the visible window (value and extent); the window is fitted
 * into the component keeping its proportions, centred, north up.
 */
public class GeoView extends JComponent {
    private static final Color FILL = new Color(223, 223, 220);
    private final MBoundedRangeModel xRangeModel = new SimpleBoundedRangeModel(0, 1, 0, 1);
    private final MBoundedRangeModel yRangeModel = new SimpleBoundedRangeModel(0, 1, 0, 1);
    private GeoModel model;

    public GeoView() {
        // Any change of window or bounds made through the range models, not only through setModel,
        // shows on the next paint.
        xRangeModel.addChangeListener(e -> repaint());
        yRangeModel.addChangeListener(e -> repaint());
    }

    /**
     * Shows the whole map.
     */
    public void setModel(GeoModel model) {
        this.model = model;
        final Rectangle2D bounds = model == null ? null : model.getBounds();
        // Bounds are null when there is no model or no geometry, and then the ranges keep their
        // previous window.
        if (bounds != null) {
            xRangeModel.setMinMax(this, bounds.getMinX(), bounds.getMaxX());
            xRangeModel.setValue(this, bounds.getMinX(), bounds.getWidth());
            yRangeModel.setMinMax(this, bounds.getMinY(), bounds.getMaxY());
            yRangeModel.setValue(this, bounds.getMinY(), bounds.getHeight());
        }
        repaint();
    }

    public MBoundedRangeModel getXRangeModel() {
        return xRangeModel;
    }

    public MBoundedRangeModel getYRangeModel() {
        return yRangeModel;
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (model == null) {
            return;
        }
        final Graphics2D g2 = (Graphics2D) g;
        // The smaller ratio makes the whole window fit. For example, a 400x200 component with a
        // 100x100 window gives min(4, 2) = 2.
        final double scale = Math.min(getWidth() / xRangeModel.getExtent(), getHeight() / yRangeModel.getExtent());
        // The spare world width is split on both sides. In the example, 400 / 2 - 100 = 100, so
        // left is value - 50.
        final double left = xRangeModel.getValue() - (getWidth() / scale - xRangeModel.getExtent()) / 2;
        // This is the world y at the view's top edge. toViewPoint subtracts from it because view y
        // grows downward.
        final double top = yRangeModel.getValue() + yRangeModel.getExtent() + (getHeight() / scale - yRangeModel.getExtent()) / 2;
        final Java2DConverter converter = new Java2DConverter(new Java2DConverter.PointConverter() {
            public Point2D toViewPoint(Coordinate coordinate) {
                return new Point2D.Double((coordinate.x - left) * scale, (top - coordinate.y) * scale);
            }

            public double getScale() {
                return scale;
            }
        }, 0.5);
        for (int row = 0; row < model.getRowCount(); row++) {
            final Shape shape = converter.toShape(model.getGeometry(row));
            // toShape returns null for a row without geometry, so that row is skipped.
            if (shape != null) {
                g2.setColor(FILL);
                g2.fill(shape);
                g2.setColor(Color.GRAY);
                g2.draw(shape);
            }
        }
    }
}
