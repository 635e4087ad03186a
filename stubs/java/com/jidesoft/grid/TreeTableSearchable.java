// Stand-in for the commercial JIDE class com.jidesoft.grid.TreeTableSearchable: type-to-search in a TreeTable, over all columns and inside collapsed rows.
package com.jidesoft.grid;

import com.jidesoft.converter.ObjectConverterManager;
import com.jidesoft.swing.TableSearchable;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelEvent;

/**
 * Type-to-search for a {@link TreeTable} (jide-oss {@link TableSearchable}). The searched elements
 * are the tree rows; a row matches when the text shown in one of the search columns matches (main
 * index -1: every column). Cells are compared as displayed, i.e. converted with their converter
 * context. When recursive, rows inside collapsed rows are searched too (building lazily created
 * children) and a found row is revealed by expanding its ancestors.
 */
public class TreeTableSearchable extends TableSearchable {

    private boolean recursive;
    /**
     * The searched rows: all rows in depth-first order when recursive, else the visible rows in view
     * order; rebuilt after model changes.
     */
    private List<Row> searchedRows;

    public TreeTableSearchable(TreeTable table) {
        super(table);
    }

    /**
     * Sets whether rows inside collapsed rows are searched too.
     */
    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
        searchedRows = null;
    }

    @Override
    protected int getElementCount() {
        return rows().size();
    }

    @Override
    protected Object getElementAt(int index) {
        return rows().get(index);
    }

    @Override
    protected int getSelectedIndex() {
        final Row row = table().getRowAt(table().getSelectionModel().getAnchorSelectionIndex());
        return row == null ? -1 : rows().indexOf(row);
    }

    /**
     * Selects the row (adding it to the selection when incremental), expanding its ancestors when it is hidden.
     */
    @Override
    protected void setSelectedIndex(int index, boolean incremental) {
        final TreeTableModel model = model();
        if (model == null || index < 0 || index >= rows().size()) {
            return;
        }
        final Row row = rows().get(index);
        if (model.getRowIndex(row) < 0 && row.getParent() != null) {
            final boolean processing = isProcessModelChangeEvent();
            // expanding must not close the search popup
            setProcessModelChangeEvent(false);
            try {
                model.expandRow(row.getParent(), true);
            } finally {
                setProcessModelChangeEvent(processing);
            }
        }
        final int modelIndex = model.getRowIndex(row);
        if (modelIndex >= 0) {
            final int viewIndex = table().convertRowIndexToView(modelIndex);
            if (incremental) {
                table().addRowSelectionInterval(viewIndex, viewIndex);
            } else {
                table().setRowSelectionInterval(viewIndex, viewIndex);
            }
            table().scrollRowToVisible(viewIndex);
        }
    }

    /**
     * Returns the text shown in the main column (the first column when the main index is -1).
     */
    @Override
    protected String convertElementToString(Object element) {
        return element instanceof Row ? cellText((Row) element, Math.max(0, getMainIndex())) : "";
    }

    @Override
    protected boolean compare(Object element, String searchingText) {
        if (!(element instanceof Row)) {
            return false;
        }
        for (int column : searchedColumns()) {
            final String text = cellText((Row) element, column);
            if (compare(isCaseSensitive() ? text : text.toLowerCase(), searchingText)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        searchedRows = null;
        super.tableChanged(e);
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        searchedRows = null;
        super.propertyChange(event);
    }

    private int[] searchedColumns() {
        final int[] indices = getSearchColumnIndices();
        final TreeTableModel model = model();
        boolean all = indices.length == 0;
        for (int index : indices) {
            all |= index < 0;
        }
        if (!all || model == null) {
            return indices;
        }
        final int[] columns = new int[model.getColumnCount()];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = i;
        }
        return columns;
    }

    private String cellText(Row row, int column) {
        final TreeTableModel model = model();
        final Object value = row.getValueAt(column);
        if (value == null) {
            return "";
        }
        final int rowIndex = model.getRowIndex(row);
        // Rows inside collapsed rows have no row index, so they are converted without context.
        return ObjectConverterManager.toString(value, value.getClass(), rowIndex >= 0 ? model.getConverterContextAt(rowIndex, column) : null);
    }

    private List<Row> rows() {
        final TreeTableModel model = model();
        if (model == null) {
            return new ArrayList<>();
        }
        if (searchedRows == null) {
            searchedRows = new ArrayList<>();
            if (recursive) {
                for (Row row : model.getOriginalRows()) {
                    addSubtree(row, searchedRows);
                }
            } else {
                for (int i = 0; i < table().getRowCount(); i++) {
                    searchedRows.add(table().getRowAt(i));
                }
            }
        }
        return searchedRows;
    }

    private static void addSubtree(Row row, List<Row> target) {
        target.add(row);
        for (Row child : TreeTableModel.getChildRows(row)) {
            addSubtree(child, target);
        }
    }

    private TreeTable table() {
        return (TreeTable) _component;
    }

    private TreeTableModel model() {
        return table().getModel() instanceof TreeTableModel ? (TreeTableModel) table().getModel() : null;
    }
}
