// Stand-in for the commercial JIDE class com.jidesoft.grid.JideTable: a table with registry-based cell renderers/editors, cell styles, row stripes and column resizing by mouse.
package com.jidesoft.grid;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.JXTableHeader;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Table (a SwingX {@link JXTable}, not sortable) that
 * <ul>
 * <li>picks each cell's renderer and editor from {@link CellRendererManager} and
 * {@link CellEditorManager} by the cell's value class and {@link EditorContext} (per cell when the
 * model is a {@link ContextSensitiveTableModel}, else by column class), falling back to the
 * table's defaults;</li>
 * <li>applies the {@link CellStyle}s of a {@link StyleModel};</li>
 * <li>paints unselected cells that use the table background with the colours of a row-stripe
 * style provider;</li>
 * <li>lets the user drag column borders inside the table body (column resizable) and fit a column to
 * its content by double-clicking its border in the header (column auto-resizable; SwingX's fitting).</li>
 * </ul>
 */
public class JideTable extends JXTable {

    /**
     * Distance in pixels from a column border within which the mouse grabs the border.
     */
    private static final int BORDER_GRIP = 3;

    // No initializers: the style providers are set from updateUI() while the JTable constructor runs.
    private boolean columnResizable;
    private boolean columnAutoResizable;
    private RowStripeTableStyleProvider tableStyleProvider;
    private RowStripeCellStyleProvider cellStyleProvider;

    public JideTable() {
        super();
        setAutoCreateRowSorter(false);
        setRowSorter(null);
        setSortable(false);

        final ColumnBorderDragger dragger = new ColumnBorderDragger();
        addMouseListener(dragger);
        addMouseMotionListener(dragger);
    }

    /**
     * Sets whether columns can be resized by dragging their borders inside the table body (the
     * header always allows it).
     */
    public void setColumnResizable(boolean resizable) {
        this.columnResizable = resizable;
    }

    /**
     * Sets whether double-clicking a column border in the header fits the column to its content.
     */
    public void setColumnAutoResizable(boolean autoResizable) {
        this.columnAutoResizable = autoResizable;
    }

    /**
     * Scrolls vertically so that the view row is visible, keeping the horizontal position.
     */
    public void scrollRowToVisible(int row) {
        if (row >= 0 && row < getRowCount()) {
            final Rectangle cell = getCellRect(row, 0, true);
            scrollRectToVisible(new Rectangle(getVisibleRect().x, cell.y, 1, cell.height));
        }
    }

    public void setTableStyleProvider(RowStripeTableStyleProvider provider) {
        this.tableStyleProvider = provider;
        repaint();
    }

    public void setCellStyleProvider(RowStripeCellStyleProvider provider) {
        this.cellStyleProvider = provider;
        repaint();
    }

    /**
     * The SwingX header, which fits a column to its content when its border is double-clicked; the
     * double-click is ignored unless the table is column auto-resizable.
     */
    @Override
    protected JTableHeader createDefaultTableHeader() {
        return new JXTableHeader(columnModel) {
            @Override
            protected void processMouseEvent(MouseEvent e) {
                if (e.getID() == MouseEvent.MOUSE_CLICKED && e.getClickCount() >= 2 && !columnAutoResizable) {
                    final int column = columnAtPoint(e.getPoint());
                    if (column >= 0 && columnWithBorderAt(e.getX(), column, getHeaderRect(column)) >= 0) {
                        return;
                    }
                }
                super.processMouseEvent(e);
            }
        };
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        if (getColumnModel().getColumn(column).getCellRenderer() == null) {
            final TableCellRenderer renderer = CellRendererManager.getRenderer(getCellClassAt(row, column), getEditorContextAt(row, column));
            if (renderer != null) {
                return renderer;
            }
        }
        return super.getCellRenderer(row, column);
    }

    @Override
    public TableCellEditor getCellEditor(int row, int column) {
        if (getColumnModel().getColumn(column).getCellEditor() == null) {
            final TableCellEditor editor = CellEditorManager.getEditor(getCellClassAt(row, column), getEditorContextAt(row, column));
            if (editor != null) {
                return editor;
            }
        }
        return super.getCellEditor(row, column);
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        final Component component = super.prepareRenderer(renderer, row, column);
        final boolean selected = isCellSelected(row, column);
        final TableModel model = getModel();
        if (model instanceof StyleModel && ((StyleModel) model).isCellStyleOn()) {
            final CellStyle style = ((StyleModel) model).getCellStyleAt(convertRowIndexToModel(row), convertColumnIndexToModel(column));
            if (style != null) {
                if (style.getFontStyle() >= 0 && component.getFont() != null) {
                    component.setFont(component.getFont().deriveFont(style.getFontStyle()));
                }
                if (style.getForeground() != null && !selected) {
                    component.setForeground(style.getForeground());
                }
            }
        }
        if (!selected) {
            final Color background = getRowBackground(row);
            if (background != null && getBackground().equals(component.getBackground())) {
                component.setBackground(background);
            }
        }
        return component;
    }

    /**
     * Returns the background of an unselected view row that would otherwise use the table
     * background: the row-stripe colour, or null when no stripe provider is set.
     */
    protected Color getRowBackground(int row) {
        if (cellStyleProvider != null) {
            return cellStyleProvider.getBackgroundAt(row);
        } else if (tableStyleProvider != null) {
            return tableStyleProvider.getBackgroundAt(row);
        }
        return null;
    }

    private Class<?> getCellClassAt(int row, int column) {
        final TableModel model = getModel();
        final int modelColumn = convertColumnIndexToModel(column);
        if (model instanceof ContextSensitiveTableModel) {
            return ((ContextSensitiveTableModel) model).getCellClassAt(convertRowIndexToModel(row), modelColumn);
        }
        return model.getColumnClass(modelColumn);
    }

    private EditorContext getEditorContextAt(int row, int column) {
        final TableModel model = getModel();
        if (model instanceof ContextSensitiveTableModel) {
            return ((ContextSensitiveTableModel) model).getEditorContextAt(convertRowIndexToModel(row), convertColumnIndexToModel(column));
        }
        return null;
    }

    /**
     * Returns the resizable view column whose right border is within the grip distance of x, or -1.
     */
    private int columnWithBorderAt(int x, int column, Rectangle columnBounds) {
        if (column < 0) {
            return -1;
        }
        int candidate = -1;
        if (x >= columnBounds.x + columnBounds.width - BORDER_GRIP) {
            candidate = column;
        } else if (x <= columnBounds.x + BORDER_GRIP) {
            candidate = column - 1;
        }
        return candidate >= 0 && getColumnModel().getColumn(candidate).getResizable() ? candidate : -1;
    }

    private int columnWithBorderAt(Point point) {
        final int column = columnAtPoint(point);
        return column < 0 ? -1 : columnWithBorderAt(point.x, column, getCellRect(0, column, true));
    }

    /**
     * Drags column borders inside the table body, the way the header does.
     */
    private final class ColumnBorderDragger extends MouseInputAdapter {

        private TableColumn resizingColumn;
        private int pressedX;
        private int pressedWidth;
        private boolean resizeCursorShown;

        @Override
        public void mouseMoved(MouseEvent e) {
            final boolean onBorder = columnResizable && columnWithBorderAt(e.getPoint()) >= 0;
            if (onBorder != resizeCursorShown) {
                resizeCursorShown = onBorder;
                setCursor(onBorder ? Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR) : null);
            }
        }

        @Override
        public void mousePressed(MouseEvent e) {
            final int column = columnResizable && SwingUtilities.isLeftMouseButton(e) ? columnWithBorderAt(e.getPoint()) : -1;
            if (column >= 0 && getTableHeader() != null) {
                resizingColumn = getColumnModel().getColumn(column);
                pressedX = e.getX();
                pressedWidth = resizingColumn.getWidth();
                getTableHeader().setResizingColumn(resizingColumn);
                e.consume();
            }
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            if (resizingColumn != null) {
                final int width = Math.max(resizingColumn.getMinWidth(), Math.min(resizingColumn.getMaxWidth(), pressedWidth + e.getX() - pressedX));
                resizingColumn.setPreferredWidth(width);
                resizingColumn.setWidth(width);
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            if (resizingColumn != null) {
                resizingColumn = null;
                getTableHeader().setResizingColumn(null);
            }
        }
    }
}
