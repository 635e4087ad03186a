// Stand-in for the commercial JIDE class com.jidesoft.grid.StyleModel: a table model mix-in giving a CellStyle per cell.
package com.jidesoft.grid;

/**
 * Table model mix-in giving a {@link CellStyle} per cell; a {@link JideTable} showing the model
 * applies the styles while {@link #isCellStyleOn()} is true. Indexes are model indexes.
 */
public interface StyleModel {

    /**
     * Returns the style of the cell, or null to keep the renderer's look.
     */
    CellStyle getCellStyleAt(int row, int column);

    boolean isCellStyleOn();
}
