/*
 * Presents the tree map's table columns as a two-column variable/value list for one node. Each
 * column of the underlying table model becomes a row: column 0 shows the column's name and column
 * 1 shows that node's value. A probing-selection listener picks the node, and the table refreshes
 * when that selection or the underlying table model changes. Leaf nodes show their own row value
 * and inner nodes an aggregate. Cells are formatted through a converter context built from each
 * field's format settings, and no cell can be edited.
 */
package com.daltevex.application.treemap.v2.configuration;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.ContextSensitiveTableModel;
import com.jidesoft.grid.EditorContext;
import com.daltevex.selection.SingleSelectionListener;
import com.daltevex.selection.implementation.SingleSelectionEvent;
import com.daltevex.treemap.v2.model.AbstractMTreeMapNode;
import com.daltevex.treemap.v2.model.MTreeMapModel;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

class DetailsTableModel extends AbstractTableModel implements ContextSensitiveTableModel {
    private final MTreeMapModel treeMapModel;
    /**
     * Node whose values fill column 1; null leaves that column empty. Only the probing-selection
     * listener assigns it.
     */
    private AbstractMTreeMapNode selectedNode;

    public DetailsTableModel(final MTreeMapModel treeMapModel) {
        this.treeMapModel = treeMapModel;

        treeMapModel.getProbingSelection().addSingleSelectionListener(new SingleSelectionListener<AbstractMTreeMapNode>() {
            @Override
            public void selectionChanged(SingleSelectionEvent<AbstractMTreeMapNode> event) {
                // Order of precedence: a non-null probed node wins. Otherwise the code falls back
                // to the selection, but only when it is active and holds exactly one node; in any
                // other case the node is cleared. Example: with nothing probed and two nodes
                // selected, the result is null.
                if (event.getCurrentSelection() != null) {
                    selectedNode = event.getCurrentSelection();
                } else if (treeMapModel.getSelectionSelection().isActive() && treeMapModel.getSelectionSelection().getSelectedCount() == 1) {
                    // Because the count is exactly one, this loop runs once and just takes that
                    // single element.
                    for (Object selected : treeMapModel.getSelectionSelection()) {
                        DetailsTableModel.this.selectedNode = (AbstractMTreeMapNode) selected;
                    }
                } else {
                    selectedNode = null;
                }

                fireTableDataChanged();
            }
        });

        treeMapModel.getTableModel().addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                // Column changes in the source model change both the row count and the labels
                // shown here, so the whole table is refreshed.
                fireTableDataChanged();
            }
        });
    }

    @Override
    public int getRowCount() {
        // Rows here count the underlying model's columns, so a source table with 5 columns gives 5
        // rows.
        return treeMapModel.getTableModel().getColumnCount();
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        switch (columnIndex) {
            case 0:
                return treeMapModel.getTableModel().getColumnName(rowIndex);
            case 1:
                if (selectedNode != null) {
                    //noinspection unchecked
                    if (selectedNode.isLeaf()) {
                        // A leaf reads its own cell for this column. An array value is replaced by
                        // the model's string form of the field, and any other value, including
                        // null, is returned as is.
                        Object value = treeMapModel.getValueAt(selectedNode, rowIndex);
                        if (value != null && value.getClass().isArray()) {
                            return treeMapModel.getStringValue(selectedNode, treeMapModel.getTreeMapField(rowIndex));
                        } else {
                            return value;
                        }
                    } else {
                        // A non-leaf node shows the node's aggregate value for this column index
                        // instead of a single row's cell.
                        return selectedNode.getAggregateValue(rowIndex);
                    }
                }
        }
        return null;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) { }

    @SuppressWarnings("unchecked")
    public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return String.class;
            case 1:
                return Object.class;
        }
        return null;
    }

    public String getColumnName(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return "Variable";
            case 1:
                return "Value";
        }
        return null;
    }

    public ConverterContext getConverterContextAt(int rowIndex, int columnIndex) {
        switch (columnIndex) {
            case 1:
                // Column 1 values are formatted with the format stored in the settings for the
                // field behind this row, passed under the context name details.
                return new ConverterContext("details", treeMapModel.getSettings().getFieldSettings(treeMapModel.getTreeMapField(rowIndex)).getFormat());
        }
        return null;
    }

    public EditorContext getEditorContextAt(int rowIndex, int columnIndex) {
        return DetailsPanel.editorContext;
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    public Class<?> getCellClassAt(int rowIndex, int columnIndex) {
        switch (columnIndex) {
            case 0:
                return String.class;
            case 1:
                // Each value cell gets the class of its source column, so rendering can differ per
                // row even though getColumnClass reports Object for the whole column.
                return treeMapModel.getTableModel().getColumnClass(rowIndex);
        }
        return null;
    }
}
