// Stand-in for the commercial JIDE class com.jidesoft.grid.RowStripeTableStyleProvider: alternating row background colours for a JideTable.
package com.jidesoft.grid;

import java.awt.Color;

/**
 * Gives alternating row background colours: row {@code i} gets {@code colors[i % colors.length]}.
 * Set on a {@link JideTable} with {@code setTableStyleProvider}; the table paints unselected cells
 * that use the table background with these colours.
 */
public class RowStripeTableStyleProvider {

    private final Color[] colors;

    public RowStripeTableStyleProvider(Color[] colors) {
        this.colors = colors.clone();
    }

    /**
     * Returns the background colour of the given view row.
     */
    public Color getBackgroundAt(int row) {
        return colors[row % colors.length];
    }
}
