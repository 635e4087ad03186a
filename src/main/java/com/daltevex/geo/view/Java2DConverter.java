package com.daltevex.geo.view;

import com.vividsolutions.jts.awt.ShapeWriter;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;

import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Converts JTS geometries to Java2D shapes in view coordinates (JTS's ShapeWriter does the
 * drawing). The minimum fraction is a view distance at scale 1: vertices closer to the previous
 * one than that are merged, and the parts of a multi-part geometry that are smaller than that in
 * both directions are left out.
 */
public class Java2DConverter {
    /**
     * Maps a world coordinate to a view point.
     */
    public interface PointConverter {
        Point2D toViewPoint(Coordinate coordinate);

        /**
         * View units per world unit.
         */
        double getScale();
    }

    private final PointConverter pointConverter;
    private final double minimumFraction;
    private final ShapeWriter writer;

    public Java2DConverter(PointConverter pointConverter, double minimumFraction) {
        this.pointConverter = pointConverter;
        this.minimumFraction = minimumFraction;
        // Every coordinate goes through the point converter, so the shape comes out in view
        // pixels.
        writer = new ShapeWriter((source, view) -> view.setLocation(pointConverter.toViewPoint(source)));
        // Consecutive identical view points are dropped from the path.
        writer.setRemoveDuplicatePoints(true);
    }

    /**
     * The geometry's shape, or null for a null geometry.
     */
    public Shape toShape(Geometry geometry) {
        if (geometry == null) {
            return null;
        }
        // A fraction of 0.5 at a scale of 200 pixels per unit gives 0.0025 world units.
        final double minimum = minimumFraction / pointConverter.getScale();
        writer.setDecimation(minimum);
        if (geometry instanceof GeometryCollection) {
            final List<Geometry> parts = new ArrayList<>();
            for (int i = 0; i < geometry.getNumGeometries(); i++) {
                // A part is kept if either side reaches the minimum, so a long thin line survives.
                final Envelope envelope = geometry.getGeometryN(i).getEnvelopeInternal();
                if (envelope.getWidth() >= minimum || envelope.getHeight() >= minimum) {
                    parts.add(geometry.getGeometryN(i));
                }
            }
            geometry = geometry.getFactory().buildGeometry(parts);
        }
        // A plain path: JTS 1.13's polygon shapes recurse endlessly in getPathIterator(at, flatness)
        return new Path2D.Double(writer.toShape(geometry));
    }
}
