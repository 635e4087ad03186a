package com.daltevex.geo.model;

import com.vividsolutions.jts.geom.Geometry;

import java.awt.geom.Rectangle2D;

/**
 * A map: one JTS geometry per row, in world coordinates.
 */
public interface GeoModel {
    /**
     * Counts rows with no geometry too; getGeometry returns null for those.
     */
    int getRowCount();

    /**
     * The row's geometry, or null when the row has none.
     */
    Geometry getGeometry(int row);

    /**
     * The union of the envelopes of all geometries, or null when no row has a non-empty one.
     */
    Rectangle2D getBounds();
}
