package com.daltevex.data.writer;

import javax.swing.table.TableModel;

/**
 * The view of a table that the data writers read: column names and classes, and the cells row by
 * row. It reads through to the table, so it shows the table's current content.
 */
public class TableModelDataModel {

    /**
     * Held without copying, so writers see the rows and cells as they are when read.
     */
    private final TableModel tableModel;

    public TableModelDataModel(TableModel tableModel) {
        this.tableModel = tableModel;
    }

    public int getColumnCount() {
        return tableModel.getColumnCount();
    }

    public String getColumnName(int column) {
        return tableModel.getColumnName(column);
    }

    public Class<?> getColumnClass(int column) {
        return tableModel.getColumnClass(column);
    }

    public int getRowCount() {
        return tableModel.getRowCount();
    }

    /**
     * @return the cell, null for a missing value
     */
    public Object getValueAt(int row, int column) {
        // Row and column are passed straight to the table, which decides what out-of-range indexes
        // do.
        return tableModel.getValueAt(row, column);
    }
}
