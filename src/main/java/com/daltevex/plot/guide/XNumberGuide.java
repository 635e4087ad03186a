/*
 * Turns NumberGuide's ticks for a horizontal axis into vertical grid lines across the plot and
 * into tick marks with centred labels in the strip below it.
 */
package com.daltevex.plot.guide;

import com.daltevex.soom.lens.coordinate.CoordinateAxisModel;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.math.BigDecimal;

/**
 * Number guide of a horizontal axis: vertical grid lines, labels centred below their ticks.
 */
public class XNumberGuide extends NumberGuide {
    public XNumberGuide(CoordinateAxisModel axis) {
        // At most one tick per 80 pixels: on a 400-pixel axis the raw step is the visible range
        // divided by 5, then rounded up.
        super(axis, 80);
    }

    @Override
    public void drawGrid(Graphics2D g, Dimension size) {
        for (BigDecimal tick : getTicks()) {
            final int x = axis.worldToScreen(tick.doubleValue());
            g.drawLine(x, 0, x, size.height);
        }
    }

    @Override
    public void drawAxis(Graphics2D g, Dimension size) {
        final FontMetrics metrics = g.getFontMetrics();
        for (BigDecimal tick : getTicks()) {
            final int x = axis.worldToScreen(tick.doubleValue());
            final String label = format(tick);
            g.drawLine(x, 0, x, 3);
            // Baseline at 4 plus ascent puts the text top just below the 3-pixel tick mark.
            g.drawString(label, x - metrics.stringWidth(label) / 2, 4 + metrics.getAscent());
        }
    }

    @Override
    public int getAxisThickness() {
        return 20;
    }
}
