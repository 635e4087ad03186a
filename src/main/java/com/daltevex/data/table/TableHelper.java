package com.daltevex.data.table;

import javax.swing.table.TableModel;

/**
 * Table utilities.
 */
public class TableHelper {

    /**
     * Holds static utilities only and is never instantiated.
     */
    private TableHelper() {
    }

    /**
     * @return the index of the first column with exactly this name, or -1 when there is none
     */
    public static int findColumn(TableModel tableModel, String columnName) {
        for (int column = 0; column < tableModel.getColumnCount(); column++) {
            // The comparison is case-sensitive. A null column name from the table throws
            // NullPointerException.
            if (tableModel.getColumnName(column).equals(columnName)) {
                return column;
            }
        }
        return -1;
    }

    /**
     * Copies the table (names, classes and cells) into a table model that can be written to an
     * object stream, as .mtm archives store their data.
     */
    public static TableModel getExternalizableTableModel(TableModel tableModel) {
        // The copy is taken now; later changes to the table do not reach it.
        return new ExternalizableTableModel(tableModel);
    }
}
