// Stand-in for the commercial JIDE class com.jidesoft.grid.TableUtils: fits table columns to their content.
package com.jidesoft.grid;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Fits table columns to the preferred width of their rendered cells, optionally including the
 * header, clamped to minimum and maximum widths. The measured rows are all rows or only those inside
 * the visible part of the table, plus the selected rows when asked. Callable from any thread: the
 * work runs on the event dispatch thread.
 */
public class TableUtils {

    private TableUtils() {
    }

    /**
     * Fits every column; {@code minWidths[i]} and {@code maxWidths[i]} clamp view column i (columns
     * beyond the arrays are not clamped).
     *
     * @param includeHeader       whether the header width counts
     * @param visibleRowsOnly     whether only the rows inside the visible part of the table are measured
     * @param includeSelectedRows whether the selected rows are measured too
     */
    public static void autoResizeAllColumns(final JTable table, final int[] minWidths, final int[] maxWidths, final boolean includeHeader, final boolean visibleRowsOnly, final boolean includeSelectedRows) {
        onEventThread(new Runnable() {
            @Override
            public void run() {
                final int columnCount = table.getColumnCount();
                for (int column = 0; column < columnCount; column++) {
                    final int min = minWidths != null && column < minWidths.length ? minWidths[column] : 0;
                    final int max = maxWidths != null && column < maxWidths.length ? maxWidths[column] : Integer.MAX_VALUE;
                    resize(table, column, includeHeader, visibleRowsOnly, min, max, includeSelectedRows);
                }
            }
        });
    }

    /**
     * Fits one view column, clamped to [minWidth, maxWidth].
     *
     * @param includeHeader       whether the header width counts
     * @param visibleRowsOnly     whether only the rows inside the visible part of the table are measured
     * @param includeSelectedRows whether the selected rows are measured too
     */
    public static void autoResizeColumn(final JTable table, final int column, final boolean includeHeader, final boolean visibleRowsOnly, final int minWidth, final int maxWidth, final boolean includeSelectedRows) {
        onEventThread(new Runnable() {
            @Override
            public void run() {
                resize(table, column, includeHeader, visibleRowsOnly, minWidth, maxWidth, includeSelectedRows);
            }
        });
    }

    /**
     * Fits one view column without width limits.
     *
     * @param includeHeader   whether the header width counts
     * @param visibleRowsOnly whether only the rows inside the visible part of the table are measured
     */
    public static void autoResizeColumn(JTable table, int column, boolean includeHeader, boolean visibleRowsOnly) {
        autoResizeColumn(table, column, includeHeader, visibleRowsOnly, 0, Integer.MAX_VALUE, false);
    }

    private static void onEventThread(Runnable work) {
        if (SwingUtilities.isEventDispatchThread()) {
            work.run();
        } else {
            SwingUtilities.invokeLater(work);
        }
    }

    private static void resize(JTable table, int column, boolean includeHeader, boolean visibleRowsOnly, int minWidth, int maxWidth, boolean includeSelectedRows) {
        if (column < 0 || column >= table.getColumnCount()) {
            return;
        }
        int width = 0;
        if (includeHeader) {
            width = headerWidth(table, column);
        }
        for (int row : measuredRows(table, visibleRowsOnly, includeSelectedRows)) {
            final TableCellRenderer renderer = table.getCellRenderer(row, column);
            final Component component = table.prepareRenderer(renderer, row, column);
            width = Math.max(width, component.getPreferredSize().width + table.getIntercellSpacing().width);
        }
        width = Math.max(minWidth, Math.min(maxWidth, width));
        final TableColumn tableColumn = table.getColumnModel().getColumn(column);
        tableColumn.setPreferredWidth(width);
        tableColumn.setWidth(width);
    }

    private static int headerWidth(JTable table, int column) {
        final JTableHeader header = table.getTableHeader();
        final TableColumn tableColumn = table.getColumnModel().getColumn(column);
        TableCellRenderer renderer = tableColumn.getHeaderRenderer();
        if (renderer == null && header != null) {
            renderer = header.getDefaultRenderer();
        }
        if (renderer == null) {
            return 0;
        }
        return renderer.getTableCellRendererComponent(table, tableColumn.getHeaderValue(), false, false, -1, column).getPreferredSize().width;
    }

    private static Set<Integer> measuredRows(JTable table, boolean visibleRowsOnly, boolean includeSelectedRows) {
        final Set<Integer> rows = new TreeSet<>();
        int first = 0;
        int last = table.getRowCount() - 1;
        if (visibleRowsOnly) {
            final Rectangle visible = table.getVisibleRect();
            first = table.rowAtPoint(visible.getLocation());
            last = table.rowAtPoint(new Point(visible.x, visible.y + visible.height - 1));
            if (visible.isEmpty() || first < 0) {
                // not shown yet, or no row at the top of the visible area (as in an empty table): none
                first = 0;
                last = -1;
            } else if (last < 0) {
                // the rows end above the bottom of the visible area
                last = table.getRowCount() - 1;
            }
        }
        for (int row = first; row <= last; row++) {
            rows.add(row);
        }
        if (includeSelectedRows) {
            for (int row : table.getSelectedRows()) {
                rows.add(row);
            }
        }
        return rows;
    }
}
