// Stand-in for the commercial JIDE class com.jidesoft.grid.CellStyle: font style and foreground of one table cell.
package com.jidesoft.grid;

import java.awt.Color;

/**
 * Font style and foreground colour a {@link StyleModel} gives to a cell; a {@link JideTable} applies
 * them to the cell's renderer component. Unset values leave the renderer's own.
 */
public class CellStyle {

    private int fontStyle = -1;
    private Color foreground;

    public CellStyle() {
    }

    /**
     * Returns the {@link java.awt.Font} style (e.g. Font.ITALIC), or -1 when unset.
     */
    public int getFontStyle() {
        return fontStyle;
    }

    public void setFontStyle(int fontStyle) {
        this.fontStyle = fontStyle;
    }

    /**
     * Returns the foreground colour, or null when unset.
     */
    public Color getForeground() {
        return foreground;
    }

    public void setForeground(Color foreground) {
        this.foreground = foreground;
    }
}
