package com.daltevex.util.swing.table;

import com.daltevex.data.type.series.Series;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;

/**
 * Draws a Series value as a sparkline: the values from left to right, scaled between their
 * minimum (bottom of the cell) and maximum (top), in the text colour. Missing (NaN) values break
 * the line; a series of equal values is a line across the middle.
 */
public class SeriesTableCellRenderer extends PaintedTableCellRenderer<Series> {

    public SeriesTableCellRenderer() {
        super(Series.class);
    }

    @Override
    protected void paintValue(Graphics2D g, Series series, Rectangle area) {
        final int size = series.getSize();
        double minimum = Double.POSITIVE_INFINITY;
        double maximum = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < size; i++) {
            final double value = series.getValue(i);
            if (!Double.isNaN(value)) {
                minimum = Math.min(minimum, value);
                maximum = Math.max(maximum, value);
            }
        }
        // An empty series, or one of only NaN values, leaves minimum above maximum, and nothing is
        // drawn.
        if (minimum > maximum) {
            return;
        }
        // The first value sits at the left edge and the last at area.x + width - 1. For example, 5
        // values in 101 px give a step of 25. A single value sits at the left edge.
        final double step = size > 1 ? (area.width - 1) / (double) (size - 1) : 0;
        final double range = maximum - minimum;
        final Path2D.Double line = new Path2D.Double();
        boolean drawing = false;
        for (int i = 0; i < size; i++) {
            final double value = series.getValue(i);
            if (Double.isNaN(value)) {
                // The next value starts a new segment with moveTo.
                drawing = false;
                continue;
            }
            final double x = area.x + i * step;
            // The maximum maps to the top row and the minimum to the bottom row. For example,
            // values 0 to 10 in a cell 21 high put 5 at area.y + 10.
            final double y = range > 0
                    ? area.y + (area.height - 1) * (maximum - value) / range
                    : area.y + (area.height - 1) / 2.0;
            if (drawing) {
                line.lineTo(x, y);
            } else {
                line.moveTo(x, y);
                // A lone point shows as a dot.
                line.lineTo(x, y);
                drawing = true;
            }
        }
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Round caps give the zero-length segments of lone points a visible dot.
        g.setStroke(new BasicStroke(1f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g.setColor(getForeground());
        g.draw(line);
    }
}
