package com.daltevex.plot.guide;

import com.daltevex.soom.lens.coordinate.CoordinateAxisModel;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.math.BigDecimal;

/**
 * Number guide of a vertical axis: horizontal grid lines, labels beside their ticks in a strip on
 * the side of the plot given by the type (left, the only side there is).
 */
public class YNumberGuide extends NumberGuide {
    /**
     * Side of the plot the axis strip is on.
     */
    public enum Type {
        Left
    }

    public YNumberGuide(Type type, CoordinateAxisModel axis) {
        // At most one tick per 50 pixels.
        super(axis, 50);
    }

    @Override
    public void drawGrid(Graphics2D g, Dimension size) {
        for (BigDecimal tick : getTicks()) {
            final int y = axis.worldToScreen(tick.doubleValue());
            g.drawLine(0, y, size.width, y);
        }
    }

    /**
     * Ticks on the right edge of the strip, facing the plot, with right-aligned labels.
     */
    @Override
    public void drawAxis(Graphics2D g, Dimension size) {
        final FontMetrics metrics = g.getFontMetrics();
        for (BigDecimal tick : getTicks()) {
            final int y = axis.worldToScreen(tick.doubleValue());
            final String label = format(tick);
            g.drawLine(size.width - 3, y, size.width, y);
            // Right-aligned 5 pixels from the edge, clear of the 3-pixel mark; half the ascent
            // below the tick line roughly centres the text on it.
            g.drawString(label, size.width - 5 - metrics.stringWidth(label), y + metrics.getAscent() / 2);
        }
    }

    @Override
    public int getAxisThickness() {
        // Labels wider than about 45 pixels start left of the strip and are cut off.
        return 50;
    }
}
