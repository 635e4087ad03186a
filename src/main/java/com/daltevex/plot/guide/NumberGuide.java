package com.daltevex.plot.guide;

import com.daltevex.plot.GridAxisPlotPanel;
import com.daltevex.soom.lens.coordinate.CoordinateAxisModel;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.math.BigDecimal;

/**
 * Ticks at round numbers (1, 2 or 5 times a power of ten) over the visible world range of a
 * coordinate axis, drawn as grid lines over a plot and as tick marks with labels beside it. The
 * panel set with setPanel is repainted when the axis changes.
 */
public abstract class NumberGuide {
    protected final CoordinateAxisModel axis;
    private final int pixelsPerTick;
    private GridAxisPlotPanel panel;

    NumberGuide(CoordinateAxisModel axis, int pixelsPerTick) {
        this.axis = axis;
        this.pixelsPerTick = pixelsPerTick;
        // The listener stays on the axis for the guide's lifetime; it repaints only once setPanel
        // gave a panel.
        axis.addCoordinateListener(event -> {
            if (panel != null) {
                panel.repaint();
            }
        });
    }

    public void setPanel(GridAxisPlotPanel panel) {
        this.panel = panel;
    }

    /**
     * Draws one grid line per tick across the plot, in the graphics' current colour.
     */
    public abstract void drawGrid(Graphics2D g, Dimension size);

    /**
     * Draws the tick marks and labels into the axis strip beside the plot.
     */
    public abstract void drawAxis(Graphics2D g, Dimension size);

    /**
     * The preferred thickness of the axis strip.
     */
    public abstract int getAxisThickness();

    /**
     * The tick values within the visible range, at most one per pixelsPerTick pixels; none when
     * the axis has no screen size yet.
     */
    protected BigDecimal[] getTicks() {
        final int size = axis.getScreenSize();
        final double a = axis.screenToWorld(0);
        final double b = axis.screenToWorld(size);
        final double min = Math.min(a, b);
        final double max = Math.max(a, b);
        // No ticks for a zero size, an empty, reversed or NaN range (the negated comparison
        // catches NaN) or an infinite span.
        if (size <= 0 || !(max > min) || Double.isInfinite(max - min)) {
            return new BigDecimal[0];
        }
        // For a range 0..1000 over 400 pixels at 80 pixels per tick: 5 intervals, raw 200,
        // magnitude 100, r 2, step 200, ticks 0, 200 ... 1000. Max keeps one interval when the
        // axis is narrower than pixelsPerTick.
        final double raw = (max - min) / Math.max(1, size / pixelsPerTick);
        final double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        final double r = raw / magnitude;
        // Rounding r up to 1, 2, 5 or 10 keeps the step at least as wide as raw.
        final BigDecimal step = new BigDecimal(r <= 1 ? 1 : r <= 2 ? 2 : r <= 5 ? 5 : 10)
                .multiply(BigDecimal.valueOf(magnitude)).stripTrailingZeros();
        final long first = (long) Math.ceil(min / step.doubleValue());
        final long count = (long) Math.floor(max / step.doubleValue()) - first + 1;
        // Max keeps the array size non-negative when the count comes out negative.
        final BigDecimal[] ticks = new BigDecimal[(int) Math.max(0, count)];
        for (int i = 0; i < ticks.length; i++) {
            ticks[i] = step.multiply(BigDecimal.valueOf(first + i));
        }
        return ticks;
    }

    protected static String format(BigDecimal tick) {
        // Zero of any scale prints as "0"; toPlainString avoids exponent forms such as 1E+3.
        return tick.signum() == 0 ? "0" : tick.stripTrailingZeros().toPlainString();
    }
}
