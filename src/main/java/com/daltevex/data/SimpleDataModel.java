package com.daltevex.data;

import com.daltevex.data.table.SimpleTableModel;
import com.daltevex.data.writer.TableModelDataModel;

import java.io.Serializable;

import javax.swing.table.TableModel;

/**
 * Serializable snapshot of a data model: column names, column classes and the cells. It is the
 * datasource.ser entry of the .mtm archives that the TreeMap file format writes. Every cell value
 * must be serializable.
 */
public class SimpleDataModel implements Serializable {

    /**
     * The id is fixed so that .mtm archives written earlier still read. Changing the fields breaks
     * them.
     */
    private static final long serialVersionUID = 1L;

    private final String[] columnNames;
    private final Class<?>[] columnClasses;
    private final Object[][] rows;

    /**
     * Copies the names, classes and cells of the data model.
     */
    public SimpleDataModel(TableModelDataModel dataModel) {
        final int columnCount = dataModel.getColumnCount();
        columnNames = new String[columnCount];
        columnClasses = new Class<?>[columnCount];
        for (int column = 0; column < columnCount; column++) {
            columnNames[column] = dataModel.getColumnName(column);
            columnClasses[column] = dataModel.getColumnClass(column);
        }
        // With no columns, each row is an empty array; with no rows, the outer array is empty.
        rows = new Object[dataModel.getRowCount()][columnCount];
        for (int row = 0; row < rows.length; row++) {
            for (int column = 0; column < columnCount; column++) {
                // Cells are stored as getValueAt returns them; they are not copied here.
                rows[row][column] = dataModel.getValueAt(row, column);
            }
        }
    }

    /**
     * @return a read-only table over this snapshot's cells
     */
    public TableModel getTableModel() {
        // Each call makes a new table over this snapshot's own arrays.
        return new SimpleTableModel(columnNames, columnClasses, rows);
    }
}
