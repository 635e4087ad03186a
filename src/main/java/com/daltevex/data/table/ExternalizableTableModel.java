/*
 * Copies a table model's column names, classes and cells into three arrays, then serves them
 * read-only through the AbstractTableModel getters. The arrays are filled either once by the
 * copying constructor or wholesale by readExternal, which replaces all three. writeExternal and
 * readExternal must keep the same field order: version, column count, name and class per column,
 * row count, then cells row by row.
 */
package com.daltevex.data.table;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Read-only copy of a table that writes itself compactly to an object stream: a format version,
 * the column names and classes, the row count and the cells row by row. Listeners are not written.
 * Every cell value must be serializable. Made by {@link TableHelper#getExternalizableTableModel}.
 */
public class ExternalizableTableModel extends AbstractTableModel implements Externalizable {

    private static final long serialVersionUID = 1L;
    /**
     * Written first and checked first on reading; any other value makes readExternal fail, so
     * raise it whenever the stream layout changes.
     */
    private static final int FORMAT_VERSION = 1;

    private String[] columnNames;
    private Class<?>[] columnClasses;
    private Object[][] rows;

    /**
     * Creates an empty table, to be filled by {@link #readExternal}.
     */
    public ExternalizableTableModel() {
        // Externalizable deserialization needs this public no-argument constructor; the table has
        // zero columns and rows until readExternal replaces the arrays.
        this(new String[0], new Class<?>[0], new Object[0][]);
    }

    /**
     * Copies the names, classes and cells of the table.
     */
    ExternalizableTableModel(TableModel tableModel) {
        // The copy's shape is fixed here: for example, 3 rows and 2 columns give three row arrays
        // of 2 cells each, filled by the loops below.
        this(new String[tableModel.getColumnCount()], new Class<?>[tableModel.getColumnCount()], new Object[tableModel.getRowCount()][tableModel.getColumnCount()]);
        for (int column = 0; column < columnNames.length; column++) {
            columnNames[column] = tableModel.getColumnName(column);
            columnClasses[column] = tableModel.getColumnClass(column);
        }
        for (int row = 0; row < rows.length; row++) {
            for (int column = 0; column < columnNames.length; column++) {
                rows[row][column] = tableModel.getValueAt(row, column);
            }
        }
    }

    /**
     * Stores the arrays as passed, without copying; both callers pass newly made arrays.
     */
    private ExternalizableTableModel(String[] columnNames, Class<?>[] columnClasses, Object[][] rows) {
        this.columnNames = columnNames;
        this.columnClasses = columnClasses;
        this.rows = rows;
    }

    @Override
    public int getRowCount() {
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
        return columnClasses[columnIndex];
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return rows[rowIndex][columnIndex];
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeInt(FORMAT_VERSION);
        out.writeInt(columnNames.length);
        for (int column = 0; column < columnNames.length; column++) {
            // writeUTF needs a non-null name whose encoded form fits in 65535 bytes; otherwise
            // writing fails.
            out.writeUTF(columnNames[column]);
            out.writeObject(columnClasses[column]);
        }
        // Written after the columns, so that on reading the column count is known when each row
        // array is made.
        out.writeInt(rows.length);
        for (Object[] row : rows) {
            for (Object cell : row) {
                out.writeObject(cell);
            }
        }
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        final int version = in.readInt();
        if (version != FORMAT_VERSION) {
            throw new InvalidClassException(ExternalizableTableModel.class.getName(), "unknown format version " + version);
        }
        final int columnCount = in.readInt();
        columnNames = new String[columnCount];
        columnClasses = new Class<?>[columnCount];
        for (int column = 0; column < columnCount; column++) {
            columnNames[column] = in.readUTF();
            columnClasses[column] = (Class<?>) in.readObject();
        }
        // Each row gets columnCount cells, and cells are read in the same row-by-row order that
        // writeExternal wrote them.
        rows = new Object[in.readInt()][columnCount];
        for (Object[] row : rows) {
            for (int column = 0; column < columnCount; column++) {
                row[column] = in.readObject();
            }
        }
    }
}
