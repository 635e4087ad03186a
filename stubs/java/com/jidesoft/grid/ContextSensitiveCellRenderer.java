// Stand-in for the commercial JIDE class com.jidesoft.grid.ContextSensitiveCellRenderer: a label cell renderer formatting values with the cell's converter context.
package com.jidesoft.grid;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverterManager;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Label cell renderer that shows a value as the text {@link ObjectConverterManager} makes of it,
 * using the cell's class and {@link ConverterContext} when the model is a
 * {@link ContextSensitiveTableModel} (a context holding a {@link java.text.Format} formats numbers
 * and dates with it). Numbers are right-aligned. Values already given as text are shown as they are.
 */
public class ContextSensitiveCellRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        setHorizontalAlignment(value instanceof Number ? SwingConstants.TRAILING : SwingConstants.LEADING);
        return super.getTableCellRendererComponent(table, toText(table, value, row, column), isSelected, hasFocus, row, column);
    }

    private static String toText(JTable table, Object value, int row, int column) {
        if (value == null) {
            return "";
        } else if (value instanceof String) {
            return (String) value;
        }
        Class<?> type = value.getClass();
        ConverterContext context = null;
        final TableModel model = table == null ? null : table.getModel();
        if (model instanceof ContextSensitiveTableModel && row >= 0 && column >= 0) {
            final int modelRow = table.convertRowIndexToModel(row);
            final int modelColumn = table.convertColumnIndexToModel(column);
            final Class<?> cellClass = ((ContextSensitiveTableModel) model).getCellClassAt(modelRow, modelColumn);
            if (cellClass != null && cellClass.isInstance(value)) {
                type = cellClass;
            }
            context = ((ContextSensitiveTableModel) model).getConverterContextAt(modelRow, modelColumn);
        }
        return ObjectConverterManager.toString(value, type, context);
    }
}
