// Stand-in for the commercial JIDE class com.jidesoft.grid.Row: one row of a TreeTableModel, giving its cell values and knowing its parent row.
package com.jidesoft.grid;

/**
 * A row of a {@link TreeTableModel}. It gives one value (and value class) per column and knows its
 * parent row; top-level rows have no parent.
 */
public interface Row {

    /**
     * Returns the value shown in the given model column.
     */
    Object getValueAt(int column);

    /**
     * Returns the class of the value in the given model column; it picks the cell renderer and editor.
     */
    Class<?> getCellClassAt(int column);

    /**
     * Returns the parent row, or null for a top-level row.
     */
    Row getParent();

    void setParent(Row parent);
}
