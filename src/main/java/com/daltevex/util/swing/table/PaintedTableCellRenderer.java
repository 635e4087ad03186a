package com.daltevex.util.swing.table;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer that draws its value instead of writing it: the cell background (and selection) is
 * painted as for a label, then the value is drawn inside the cell, inset by the border and a
 * margin.
 */
abstract class PaintedTableCellRenderer<T> extends DefaultTableCellRenderer {

    /**
     * Space in pixels between the border and the drawn value, on each side.
     */
    private static final int MARGIN = 2;

    private final Class<T> valueClass;
    private T value;

    PaintedTableCellRenderer(Class<T> valueClass) {
        this.valueClass = valueClass;
    }

    /**
     * Keeps the value to draw; a value of another class draws nothing. The cell shows no text.
     */
    @Override
    protected void setValue(Object value) {
        // The class check replaces an unchecked cast. A value of another class, or null, leaves
        // only the background painted.
        this.value = valueClass.isInstance(value) ? valueClass.cast(value) : null;
        // Without text, the label painting in super draws nothing under the value.
        setText(null);
    }

    @Override
    protected void paintComponent(Graphics g) {
        // The background and selection are painted first, and the value is drawn over them.
        super.paintComponent(g);
        if (value != null) {
            final Insets insets = getInsets();
            // For example, a 100x20 cell with insets of 1 gives the area (3, 3, 94, 14).
            final Rectangle area = new Rectangle(insets.left + MARGIN, insets.top + MARGIN,
                    getWidth() - insets.left - insets.right - 2 * MARGIN, getHeight() - insets.top - insets.bottom - 2 * MARGIN);
            // A cell too small for the insets and margins draws nothing, so paintValue always gets
            // a positive area.
            if (area.width > 0 && area.height > 0) {
                // This renderer paints every cell, so the hints, stroke and colour that paintValue
                // sets must stay on a copy.
                final Graphics2D g2 = (Graphics2D) g.create();
                try {
                    paintValue(g2, value, area);
                } finally {
                    g2.dispose();
                }
            }
        }
    }

    /**
     * Draws the value into the area, which is not empty.
     */
    protected abstract void paintValue(Graphics2D g, T value, Rectangle area);
}
