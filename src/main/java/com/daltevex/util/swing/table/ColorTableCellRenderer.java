package com.daltevex.util.swing.table;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Shows a Color value as a swatch filling the cell, outlined in the text colour, with its red,
 * green and blue components as tool tip.
 */
public class ColorTableCellRenderer extends PaintedTableCellRenderer<Color> {

    public ColorTableCellRenderer() {
        super(Color.class);
    }

    @Override
    protected void setValue(Object value) {
        // super keeps the colour and clears the text.
        super.setValue(value);
        // The tip reads, for example, "255, 128, 0". Alpha is not shown. A value that is no Color
        // clears the tip left by the previous cell.
        setToolTipText(value instanceof Color
                ? ((Color) value).getRed() + ", " + ((Color) value).getGreen() + ", " + ((Color) value).getBlue()
                : null);
    }

    @Override
    protected void paintValue(Graphics2D g, Color color, Rectangle area) {
        g.setColor(color);
        g.fillRect(area.x, area.y, area.width, area.height);
        g.setColor(getForeground());
        // Width and height less 1 keep the outline's right and bottom edges inside the area.
        g.drawRect(area.x, area.y, area.width - 1, area.height - 1);
    }
}
