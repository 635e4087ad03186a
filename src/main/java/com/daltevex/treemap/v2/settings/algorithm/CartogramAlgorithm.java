/*
 * Lays out a tree map as a map. It takes the first model column whose values are JTS geometries,
 * projects each leaf's geometry into the drawing area, and gives each inner node the union of its
 * children's shapes. When the size field is also valid, a cartogram Engine runs over a
 * SimpleGeoModel of the same table, with the size column selected, and the leaf shapes are rebuilt
 * from its distorted output map. Without a valid geometry column, every node below the root loses
 * its shape. All the work happens in startLayout; doLayout lays nothing out and returns false.
 */
package com.daltevex.treemap.v2.settings.algorithm;

import com.daltevex.cartogram.Engine;
import com.daltevex.geo.model.GeoModel;
import com.daltevex.geo.model.SimpleGeoModel;
import com.daltevex.geo.view.Java2DConverter;
import com.daltevex.interval.SimpleBoundedInterval;
import com.daltevex.selection.MutableSingleSelection;
import com.daltevex.selection.implementation.SimpleSingleSelection;
import com.daltevex.transform.OneDScreenTransform;
import com.daltevex.transform.SimpleOneDScreenTransform;
import com.daltevex.treemap.AbstractAlgorithm;
import com.daltevex.treemap.AbstractTreeMapNode;
import com.daltevex.treemap.MutableTreeMapNode;
import com.daltevex.treemap.TreeMapField;
import com.daltevex.treemap.TreeMapModel;
import com.daltevex.treemap.TreeMapWorker;
import com.daltevex.treemap.v2.model.MTreeMapModel;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class CartogramAlgorithm extends AbstractAlgorithm {

    /**
     * Handed to each Java2DConverter that createPointConverter builds.
     */
    private double minimumFraction = 0.125;

    @Override
    public <N> void startLayout(Rectangle2D area, TreeMapModel<N> m, N root, final TreeMapWorker worker) {
        // Only the first Geometry-typed column is used; any later geometry column is passed over
        // by the break.
        TreeMapField treeMapField = null;
        for (int i = 0; i < m.getColumnCount(); i++) {
            if (Geometry.class.isAssignableFrom(m.getColumnClass(i))) {
                treeMapField = m.getTreeMapField(i);
                break;
            }
        }
        if (treeMapField != null && treeMapField.isValid()) {
            computeBounds(m, root, treeMapField);

            MutableSingleSelection selection = new SimpleSingleSelection();
            TreeMapField sizeTreeMapField = m.getSettings().getSizeTreeMapField();
            // The cast requires m to be an MTreeMapModel. The geo model reads that model's table,
            // so leaf rows reported through getRow index the same records.
            SimpleGeoModel geoModel = new SimpleGeoModel(((MTreeMapModel)m).getTableModel());
            // The selection names the geo model column at the size field's index, and it is handed
            // to the Engine together with the geo model.
            selection.setSelected(geoModel.getColumn(sizeTreeMapField.getIndex()));

            // First pass: the undistorted geometries are fitted into the area using the geo
            // model's own bounds.
            Java2DConverter c = createConverter(area, geoModel.getBounds());
            for (Object itNode : m.depthFirstIterator(root)) {
                if (((TreeMapModel)m).isLeaf(itNode)) {
                    ((TreeMapModel)m).setShape(itNode, c.toShape((Geometry)treeMapField.getValue(itNode)));
                } else {
                    // An inner node takes the union of the shapes its children hold at this point.
                    // A child with no shape adds nothing, so a node without shaped children gets
                    // an empty Area.
                    Area union = new Area();
                    for (Object itChild : ((TreeMapModel)m).getChildren(itNode)) {
                        Shape shape = ((TreeMapModel)m).getShape(itChild);
                        if (shape != null) {
                            union.add(new Area(shape));
                        }
                    }
                    ((TreeMapModel)m).setShape(itNode, union);
                }
            }

            if (m.getSettings().getSizeTreeMapField().isValid()) {

                // The engine's worker only forwards the tree map worker's cancellation state.
                Engine engine = new Engine(geoModel, selection, null, new Engine.Worker() {
                    @Override
                    public boolean isCancelled() {
                        return worker.isCancelled();
                    }
                });
                engine.setSigma(0.1);
                engine.run();

                // On cancellation the shapes from the first pass stay in place.
                if (!worker.isCancelled()) {
                    GeoModel result = engine.getOutputMap();
                    // The converter is rebuilt because the distorted output map has bounds of its
                    // own.
                    c = createConverter(area, result.getBounds());
                    for (Object itNode : m.depthFirstIterator(root)) {
                        // A leaf looks up its distorted geometry by the row of the
                        // AbstractTreeMapNode, so every leaf must be one.
                        if (((TreeMapModel)m).isLeaf(itNode)) {
                            ((TreeMapModel)m).setShape(itNode, c.toShape(result.getGeometry(((AbstractTreeMapNode)itNode).getRow())));
                        } else {
                            Area union = new Area();
                            for (Object itChild : ((TreeMapModel)m).getChildren(itNode)) {
                                Shape shape = ((TreeMapModel)m).getShape(itChild);
                                if (shape != null) {
                                    union.add(new Area(shape));
                                }
                            }
                            ((TreeMapModel)m).setShape(itNode, union);
                        }
                    }
                }
            }
        } else {
            // No usable geometry column: shapes are cleared for every node except the root.
            for (Object itNode : iterator(m, root)) {
                if (itNode != root) {
                    ((TreeMapModel)m).setShape(itNode, null);
                }
            }
        }
    }

    /**
     * Maps world bounds onto the area with one uniform scale and centres them. The smaller of the
     * two axis ratios is used, and the world window is widened on the other axis to match the
     * area's proportions. Example: an 800 by 600 area and 400 by 100 bounds give ratios 2 and 6,
     * so the ratio is 2. The window becomes 400 by 300, hDiff is 200, and minY moves 100 below the
     * bounds, so the map sits centred vertically.
     */
    private Java2DConverter createConverter(Rectangle2D area, Rectangle2D bounds) {
        double w = bounds.getWidth();
        double h = bounds.getHeight();
        double widthRatio = area.getWidth() / w;
        double heightRatio = area.getHeight() / h;
        // If one side of the bounds has zero length, its ratio is infinite and Math.min takes the
        // other.
        double ratio = Math.min(widthRatio, heightRatio);

        // Height and width such that the map fits entirely into (0, 0, area width, area height)
        double actualWidth = area.getWidth() / ratio;
        double actualHeight = area.getHeight() / ratio;
        double wDiff = actualWidth - w;
        double hDiff = actualHeight - h;
        double minX = (bounds.getX() - wDiff / 2);
        double width = bounds.getWidth() + wDiff;
        double minY = (bounds.getY() - hDiff / 2);
        double height = bounds.getHeight() + hDiff;

        return createPointConverter(
                new SimpleOneDScreenTransform(
                        new SimpleBoundedInterval(minX, width, minX, minX + width),
                        (int)area.getWidth()),
                new SimpleOneDScreenTransform(
                        new SimpleBoundedInterval(minY, height, minY, minY + height),
                        (int)area.getHeight(), false, true));
    }

    /**
     * Unions the envelopes of every non-null, non-empty geometry reached by iterator(m, root) into
     * one rectangle. The first envelope seeds it, and later ones grow it by their two corners.
     * Returns null when no node has such a geometry.
     */
    protected <N> Rectangle2D computeBounds(TreeMapModel<N> m, N root, final TreeMapField<N> treeMapField) {
        Rectangle2D result = null;
        for (Object itNode : iterator(m, root)) {
            Geometry geometry = (Geometry) ((TreeMapField) treeMapField).getValue(itNode);

            if (geometry != null) {
                try {
                    Envelope envelopeInternal = geometry.getEnvelopeInternal();
                    if (!envelopeInternal.isNull()) {
                        if (result != null) {
                            result.add(envelopeInternal.getMinX(), envelopeInternal.getMinY());
                            result.add(envelopeInternal.getMaxX(), envelopeInternal.getMaxY());
                        } else {
                            result = new Rectangle2D.Double(envelopeInternal.getMinX(), envelopeInternal.getMinY(), envelopeInternal.getWidth(), envelopeInternal.getHeight());
                        }
                    }
                } catch (NullPointerException e) {
                    // A NullPointerException while reading an envelope is printed, and that node
                    // is skipped.
                    e.printStackTrace();
                }
            }
        }

        return result;
    }


    /**
     * Each coordinate's x and y are mapped separately by the two one-dimensional transforms, and
     * the scale reported is always 1.0.
     */
    Java2DConverter createPointConverter(final OneDScreenTransform xTransform,
                                         final OneDScreenTransform yTransform) {
        return new Java2DConverter(new Java2DConverter.PointConverter() {

            public Point2D toViewPoint(final Coordinate coordinate) {
                return new Point2D.Double(xTransform.worldToScreenPrecise(coordinate.x),
                        yTransform.worldToScreenPrecise(coordinate.y));
            }

            public double getScale() {
                return 1.0;
            }
        }, minimumFraction);
    }

    /**
     * Returns false without touching any node; cartogram shapes are set in startLayout.
     */
    @Override
    public boolean doLayout(final Shape shape, final MutableTreeMapNode parent, final MutableTreeMapNode[] children, final double factor, final TreeMapWorker worker) {
        return false;
    }

    @Override
    public String toString() {
        return "Cartogram";
    }
}
