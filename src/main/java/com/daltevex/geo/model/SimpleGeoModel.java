package com.daltevex.geo.model;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;

import java.awt.geom.Rectangle2D;
import java.util.function.IntToDoubleFunction;

import javax.swing.table.TableModel;

/**
 * GeoModel over a table: a row's geometry is in the table's first column of class Geometry. The
 * table is read on each call, so the model follows it.
 */
public class SimpleGeoModel implements GeoModel {
    private final TableModel tableModel;
    private final int geometryColumn;

    public SimpleGeoModel(TableModel tableModel) {
        this.tableModel = tableModel;
        // The first Geometry-assignable column wins, and it is chosen only here. -1 means none,
        // and then every row has no geometry.
        int column = -1;
        for (int i = 0; i < tableModel.getColumnCount() && column < 0; i++) {
            if (Geometry.class.isAssignableFrom(tableModel.getColumnClass(i))) {
                column = i;
            }
        }
        geometryColumn = column;
    }

    /**
     * A table column as a variable: its value at a row as a double, NaN where the cell is not a
     * number.
     */
    public IntToDoubleFunction getColumn(int columnIndex) {
        // A null or non-numeric cell gives NaN, so callers test with Double.isNaN.
        return row -> tableModel.getValueAt(row, columnIndex) instanceof Number number ? number.doubleValue() : Double.NaN;
    }

    public int getRowCount() {
        return tableModel.getRowCount();
    }

    public Geometry getGeometry(int row) {
        return geometryColumn < 0 ? null : (Geometry) tableModel.getValueAt(row, geometryColumn);
    }

    public Rectangle2D getBounds() {
        return getBounds(this);
    }

    /**
     * The union of the envelopes of a map's geometries, or null when there are none.
     */
    public static Rectangle2D getBounds(GeoModel model) {
        // Starts as a null envelope. An empty geometry's envelope leaves it unchanged, so empty
        // geometries add nothing.
        final Envelope envelope = new Envelope();
        for (int row = 0; row < model.getRowCount(); row++) {
            final Geometry geometry = model.getGeometry(row);
            if (geometry != null) {
                envelope.expandToInclude(geometry.getEnvelopeInternal());
            }
        }
        // Rectangle2D takes width and height: an envelope from x 2 to 5 gives x 2, width 3.
        return envelope.isNull() ? null
                : new Rectangle2D.Double(envelope.getMinX(), envelope.getMinY(), envelope.getWidth(), envelope.getHeight());
    }
}
