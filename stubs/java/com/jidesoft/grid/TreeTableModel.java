// Stand-in for the commercial JIDE class com.jidesoft.grid.TreeTableModel: a table model showing a tree of Rows as its visible rows.
package com.jidesoft.grid;

import com.jidesoft.converter.ConverterContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table model over a tree of {@link Row}s. The top-level rows come from the constructor or
 * {@link #setOriginalRows}; an expanded {@link AbstractExpandableRow} shows its child rows right
 * below it, so the table rows are the visible rows of the tree in depth-first order and a row index
 * is a position in that list. Expanding and collapsing fire row insertions and deletions.
 * <p>
 * Every expanded row is visible: expanding a hidden row first expands its ancestors, and collapsing
 * a row also collapses its expanded descendants.
 * <p>
 * Subclasses give the columns ({@code getColumnCount}, {@code getColumnName}); values and cell
 * classes come from the rows. Model column 0 is the tree column of a {@link TreeTable}.
 */
public abstract class TreeTableModel extends AbstractTableModel implements ContextSensitiveTableModel {

    private List<Row> originalRows;
    private final List<Row> rows = new ArrayList<>();

    /**
     * Creates the model over the given top-level rows (elements that are not {@link Row}s are skipped).
     */
    public TreeTableModel(List<?> rows) {
        installRows(rows);
    }

    /**
     * Replaces the top-level rows and fires a data change. Rows that were expanded before stay expanded.
     */
    public void setOriginalRows(List<?> rows) {
        installRows(rows);
        fireTableDataChanged();
    }

    /**
     * Returns the top-level rows.
     */
    public List<Row> getOriginalRows() {
        return Collections.unmodifiableList(originalRows);
    }

    /**
     * Returns the visible row at the index, or null when the index is out of range (e.g. -1).
     */
    public Row getRowAt(int rowIndex) {
        return rowIndex >= 0 && rowIndex < rows.size() ? rows.get(rowIndex) : null;
    }

    /**
     * Returns the index of a visible row, or -1 when the row is not visible.
     */
    public int getRowIndex(Row row) {
        return rows.indexOf(row);
    }

    public int getRowCount() {
        return rows.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        final Row row = getRowAt(rowIndex);
        return row == null ? null : row.getValueAt(columnIndex);
    }

    /**
     * Returns no specific context; the default converters are used.
     */
    public ConverterContext getConverterContextAt(int rowIndex, int columnIndex) {
        return null;
    }

    /**
     * Returns no specific context; the renderers and editors registered without context are used.
     */
    public EditorContext getEditorContextAt(int rowIndex, int columnIndex) {
        return null;
    }

    public Class<?> getCellClassAt(int rowIndex, int columnIndex) {
        final Row row = getRowAt(rowIndex);
        return row == null ? getColumnClass(columnIndex) : row.getCellClassAt(columnIndex);
    }

    /**
     * Returns whether the row has children that can be shown.
     */
    public boolean isExpandable(Row row) {
        return row instanceof AbstractExpandableRow && ((AbstractExpandableRow) row).hasChildren();
    }

    public boolean isExpanded(Row row) {
        return row instanceof AbstractExpandableRow && ((AbstractExpandableRow) row).expanded;
    }

    /**
     * Expands or collapses a row. Expanding a row without children does nothing; expanding a hidden
     * row expands its ancestors first. Collapsing hides the whole subtree and collapses it.
     */
    public void expandRow(Row row, boolean expand) {
        if (!(row instanceof AbstractExpandableRow) || isExpanded(row) == expand) {
            return;
        }
        final AbstractExpandableRow expandable = (AbstractExpandableRow) row;
        if (expand) {
            if (!expandable.hasChildren()) {
                return;
            }
            if (rows.indexOf(row) < 0 && row.getParent() != null) {
                expandRow(row.getParent(), true);
            }
            expandable.expanded = true;
            final int index = rows.indexOf(row);
            if (index >= 0) {
                final List<Row> shown = visibleChildren(row);
                rows.addAll(index + 1, shown);
                fireTableRowsUpdated(index, index);
                if (!shown.isEmpty()) {
                    fireTableRowsInserted(index + 1, index + shown.size());
                }
            }
        } else {
            final List<Row> hidden = visibleChildren(row);
            for (Row descendant : hidden) {
                if (descendant instanceof AbstractExpandableRow) {
                    ((AbstractExpandableRow) descendant).expanded = false;
                }
            }
            expandable.expanded = false;
            final int index = rows.indexOf(row);
            if (index >= 0) {
                rows.subList(index + 1, index + 1 + hidden.size()).clear();
                fireTableRowsUpdated(index, index);
                if (!hidden.isEmpty()) {
                    fireTableRowsDeleted(index + 1, index + hidden.size());
                }
            }
        }
    }

    /**
     * Expands every row of the tree (building all lazily created children).
     */
    public void expandAll() {
        for (Row row : originalRows) {
            expandSubtree(row);
        }
        installRows(originalRows);
        fireTableDataChanged();
    }

    /**
     * Expands the top-level rows.
     */
    public void expandFirstLevel() {
        for (Row row : new ArrayList<>(originalRows)) {
            expandRow(row, true);
        }
    }

    /**
     * Collapses every row, leaving only the top-level rows visible.
     */
    public void collapseAll() {
        for (Row row : rows) {
            if (row instanceof AbstractExpandableRow) {
                ((AbstractExpandableRow) row).expanded = false;
            }
        }
        installRows(originalRows);
        fireTableDataChanged();
    }

    /**
     * Returns the child rows of a row (none unless it is an {@link AbstractExpandableRow}).
     */
    static List<Row> getChildRows(Row row) {
        return row instanceof AbstractExpandableRow ? toRows(((AbstractExpandableRow) row).getChildren()) : Collections.<Row>emptyList();
    }

    private void installRows(List<?> topRows) {
        originalRows = toRows(topRows);
        rows.clear();
        for (Row row : originalRows) {
            addVisible(row, rows);
        }
    }

    private void expandSubtree(Row row) {
        if (isExpandable(row)) {
            ((AbstractExpandableRow) row).expanded = true;
            for (Row child : getChildRows(row)) {
                expandSubtree(child);
            }
        }
    }

    /**
     * The rows shown below an expanded row: its children and, recursively, those of expanded children.
     */
    private List<Row> visibleChildren(Row row) {
        final List<Row> shown = new ArrayList<>();
        for (Row child : getChildRows(row)) {
            addVisible(child, shown);
        }
        return shown;
    }

    private void addVisible(Row row, List<Row> target) {
        target.add(row);
        if (isExpanded(row)) {
            for (Row child : getChildRows(row)) {
                addVisible(child, target);
            }
        }
    }

    private static List<Row> toRows(List<?> list) {
        final List<Row> result = new ArrayList<>();
        if (list != null) {
            for (Object element : list) {
                if (element instanceof Row) {
                    result.add((Row) element);
                }
            }
        }
        return result;
    }
}
