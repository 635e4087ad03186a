package com.daltevex.data.table;

import javax.swing.table.AbstractTableModel;

/**
 * Read-only table over fixed column names and classes and a row-major array of cells. The array
 * is used as it is, not copied, so cells the caller fills in after construction show in the table
 * (callers that change cells later fire the table change themselves).
 */
public class SimpleTableModel extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    private final String[] columnNames;
    private final Class<?>[] columnTypes;
    private final Object[][] rows;

    /**
     * @param columnNames the column names
     * @param columnTypes the class of each column's values
     * @param rows        the cells, one array per row, each as long as columnNames; null cells are
     *                    missing values
     */
    public SimpleTableModel(String[] columnNames, Class<?>[] columnTypes, Object[][] rows) {
        // Nothing is checked here. A row shorter than columnNames makes getValueAt throw
        // ArrayIndexOutOfBoundsException, and so does a columnTypes array that is too short for
        // getColumnClass.
        this.columnNames = columnNames;
        this.columnTypes = columnTypes;
        this.rows = rows;
    }

    @Override
    public int getRowCount() {
        // Row and column counts read the arrays directly, so they reflect whatever the caller's
        // arrays hold.
        return rows.length;
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return columnTypes[columnIndex];
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return rows[rowIndex][columnIndex];
    }
}
