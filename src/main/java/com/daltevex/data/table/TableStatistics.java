package com.daltevex.data.table;

import javax.swing.table.TableModel;

/**
 * Statistics of every column of a table, taken when constructed: the smallest and largest value
 * (numbers by their value, dates by their time) and the number of missing (null) cells.
 */
public class TableStatistics {

    /**
     * Fully qualified because TableHelper in this package is a different class.
     */
    private final com.daltevex.helper.TableHelper.ColumnStatistics[] columnStatistics;
    private final int[] missingCounts;

    public TableStatistics(TableModel tableModel) {
        columnStatistics = new com.daltevex.helper.TableHelper.ColumnStatistics[tableModel.getColumnCount()];
        missingCounts = new int[tableModel.getColumnCount()];
        // Each column takes one pass for the min and max and a second pass for the missing count,
        // so construction costs about 2 × columns × rows cell reads.
        for (int column = 0; column < columnStatistics.length; column++) {
            columnStatistics[column] = com.daltevex.helper.TableHelper.getColumnStatistics(tableModel, column);
            for (int row = 0; row < tableModel.getRowCount(); row++) {
                if (tableModel.getValueAt(row, column) == null) {
                    // Only null counts as missing. Empty strings and NaN are counted as values.
                    missingCounts[column]++;
                }
            }
        }
    }

    /**
     * @return the smallest value of the column (a date as its time in milliseconds), or null when
     *         it holds neither numbers nor dates
     */
    public Number getMin(int column) {
        return columnStatistics[column].getMin();
    }

    /**
     * @return the largest value of the column (a date as its time in milliseconds), or null when
     *         it holds neither numbers nor dates
     */
    public Number getMax(int column) {
        return columnStatistics[column].getMax();
    }

    /**
     * The count from construction time; it is not updated if the table changes.
     */
    public int getMissingCount(int column) {
        return missingCounts[column];
    }
}
