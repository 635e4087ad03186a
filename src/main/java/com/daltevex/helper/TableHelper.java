package com.daltevex.helper;

import java.util.Date;

import javax.swing.table.TableModel;

/**
 * Table utilities.
 */
public class TableHelper {

    /**
     * Numeric summary of one column.
     */
    public static class ColumnStatistics {
        private final Number min;
        private final Number max;

        private ColumnStatistics(Number min, Number max) {
            this.min = min;
            this.max = max;
        }

        /**
         * @return the smallest value, or null when the column has no numeric value
         */
        public Number getMin() {
            return min;
        }

        /**
         * @return the largest value, or null when the column has no numeric value
         */
        public Number getMax() {
            return max;
        }
    }

    /**
     * Computes the minimum and maximum of a column. Numbers count with their value and dates with
     * their time in milliseconds; NaN, null and any other value are skipped. A negative column index
     * (no field) has no values.
     */
    public static ColumnStatistics getColumnStatistics(TableModel tableModel, int columnIndex) {
        Number min = null;
        Number max = null;
        // A negative index stops the loop at once, so min and max stay null.
        for (int row = 0; columnIndex >= 0 && row < tableModel.getRowCount(); row++) {
            final Number number = toNumber(tableModel.getValueAt(row, columnIndex));
            // Double and Float NaN are skipped here; toNumber returns null for anything else that
            // is not a value.
            if (number != null && !Double.isNaN(number.doubleValue())) {
                // Strict comparisons keep the first of equal values, and the original Number
                // object, such as an Integer, is returned.
                if (min == null || number.doubleValue() < min.doubleValue()) {
                    min = number;
                }
                if (max == null || number.doubleValue() > max.doubleValue()) {
                    max = number;
                }
            }
        }
        return new ColumnStatistics(min, max);
    }

    private static Number toNumber(Object value) {
        if (value instanceof Number) {
            return (Number) value;
        }
        // Dates become Long milliseconds, so a mixed column compares dates and numbers on one
        // scale.
        return value instanceof Date ? Long.valueOf(((Date) value).getTime()) : null;
    }
}
