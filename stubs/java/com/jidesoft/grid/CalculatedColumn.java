// Stands in for the commercial JIDE class of the same name, with the members that TreeMap's code uses.
package com.jidesoft.grid;

/**
 * A column of a {@link CalculatedTableModel}: either a copy of a column of the source table or a
 * computed one such as an {@link ExpressionCalculatedColumn}. The calculated table model asks its
 * columns for their name, class and per-row value.
 */
public interface CalculatedColumn {

    /**
     * The header name of this column.
     */
    String getColumnName();

    /**
     * The class of the values in this column.
     */
    Class<?> getColumnClass();

    /**
     * The value of this column in the given row of the table it reads from.
     */
    Object getValueAt(int rowIndex);
}
