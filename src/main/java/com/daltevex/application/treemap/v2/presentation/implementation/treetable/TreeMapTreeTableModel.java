/*
 * Adapts a treemap model to a JIDE tree table: rows are TreeMapRow wrappers built from the
 * treemap's children, and columns are the treemap's table columns with Size and Color inserted
 * after the first one. The constructor subscribes to the treemap, so group-by or layout changes
 * rebuild the rows, colour changes refresh cell data, and changes to the underlying table refresh
 * the column structure. Cell styles grey and italicise rows whose node, or every leaf in its
 * subtree, is hidden by the filter or the search.
 */
package com.daltevex.application.treemap.v2.presentation.implementation.treetable;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.StyleModel;
import com.jidesoft.grid.TreeTableModel;
import com.daltevex.application.treemap.v2.presentation.implementation.TreeMapRow;
import com.daltevex.treemap.TreeMapEvent;
import com.daltevex.treemap.TreeMapListener;
import com.daltevex.treemap.v2.model.AbstractMTreeMapNode;
import com.daltevex.treemap.v2.model.MTreeMapModel;

import java.awt.Color;
import java.awt.Font;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * This implementation adds non-table columns "Size", "Color".
 */
public class TreeMapTreeTableModel extends TreeTableModel implements StyleModel {

    /**
     * A single editor context shared by every cell, returned by getEditorContextAt whatever the
     * row and column.
     */
    private EditorContext editorContext;
    private final MTreeMapModel<AbstractMTreeMapNode> treeMapModel;

    /**
     * Formats the Size column as a percentage with one decimal place, for example 0.1234 is shown
     * as 12.3%.
     */
    private final DecimalFormat percentFormat;

    public TreeMapTreeTableModel(MTreeMapModel<AbstractMTreeMapNode> treeMapModel) {
        // The rows are built inside the super call, before any field is set, which is why
        // getChildrenList is static and takes the model as a parameter.
        super(getChildrenList(treeMapModel.getRoot(), treeMapModel));
        this.editorContext = new EditorContext("TreeTable");
        this.percentFormat = new DecimalFormat("#0.0%");
        this.treeMapModel = treeMapModel;

        treeMapModel.addListener(new TreeMapListener() {

            @Override
            public void tableModelChanged() {
            }

            @Override
            public void treeMapChanged(TreeMapEvent event) {
                if (event.isGroupByChanged() || event.isLayoutChanged()) {
                    // Group-by and layout changes alter the shape of the tree, so the row list is
                    // rebuilt from the root instead of just repainted.
                    setOriginalRows(getChildrenList(treeMapModel.getRoot(), treeMapModel));
                } else if (event.isColorsChanged()) {
                    fireTableDataChanged();
                }
            }

        });

        treeMapModel.getTableModel().addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                // Any change to the underlying table is reported as a structure change, because
                // added or removed columns shift the offset mapping used by getColumnName.
                fireTableStructureChanged();
            }
        });
    }

    public int getColumnCount() {
        // Two more columns than the underlying table; with 3 underlying columns this returns 5.
        return treeMapModel.getTableModel().getColumnCount() + 2;
    }

    @Override
    public String getColumnName(int columnIndex) {
        // Index 0 maps straight through, 1 and 2 are the added columns, and higher indexes shift
        // back by two; with 3 underlying columns, index 3 reads underlying column 1 and index 4
        // reads column 2.
        switch (columnIndex) {
            case 0:
                return treeMapModel.getTableModel().getColumnName(columnIndex);
            case 1:
                return "Size";
            case 2:
                return "Color";
            default:
                return treeMapModel.getTableModel().getColumnName(columnIndex - 2);
        }
    }

    /**
     * Builds the rows for one level. A child is skipped when the filter or the search hides it and
     * the matching hide setting is on, or when it is a non-leaf whose own visible list is empty.
     * That emptiness test recurses through the whole subtree. A null node gives an empty list.
     */
    public static List<?> getChildrenList(final AbstractMTreeMapNode node, final MTreeMapModel<AbstractMTreeMapNode> treeMapModel) {
        final List list = new ArrayList();

        if (node != null) {
            for (AbstractMTreeMapNode child : treeMapModel.getChildren(node)) {
                // check hideFilterResultsSelection
                if (treeMapModel.getSettings().getHideFilterResultsSelection().getSelected() &&
                        treeMapModel.getFilter().isFiltered(child)) {
                    continue;
                }

                // check hideSearchResultsSelection
                if (treeMapModel.getSettings().getHideSearchResultsSelection().getSelected() &&
                       treeMapModel.getSearch().isFiltered(child)) {
                    continue;
                }

                // Don't show empty nodes
                if (!child.isLeaf() && getChildrenList(child, treeMapModel).size() <= 0) {
                    continue;
                }

                list.add(new TreeMapRow(child, treeMapModel));
            }
        }

        return list;
    }

    @Override
    public ConverterContext getConverterContextAt(int rowIndex, int columnIndex) {
        // Column 0 and columns from 3 upward use the format configured for the matching treemap
        // field, with the same offset of two as getColumnName; the Color column gets no converter
        // context.
        switch (columnIndex) {
            case 0:
                return new ConverterContext("treetable", treeMapModel.getSettings().getFieldSettings(treeMapModel.getTreeMapField(columnIndex)).getFormat());
            case 1:
                return new ConverterContext("treetable", percentFormat);
            case 2:
                return null;
            default:
                return new ConverterContext("treetable", treeMapModel.getSettings().getFieldSettings(treeMapModel.getTreeMapField(columnIndex - 2)).getFormat());
        }
    }

    @Override
    public boolean isCellStyleOn() {
        return true;
    }

    @Override
    public EditorContext getEditorContextAt(int rowIndex, int columnIndex) {
        return editorContext;
    }

    @Override
    public CellStyle getCellStyleAt(int row, int column) {
        final TreeMapRow treeMapRow = (TreeMapRow) getRowAt(row);

        if (treeMapRow != null) {
            final AbstractMTreeMapNode node = treeMapRow.getNode();

            // A row is greyed when its node is hidden by filter or search, or when every leaf
            // beneath it is.
            if (treeMapModel.getFilter().isFiltered(node) || treeMapModel.getSearch().isFiltered(node) ||
                    isSubtreeFiltered(node, treeMapModel)) {
                final CellStyle style = new CellStyle();
                style.setFontStyle(Font.ITALIC);
                style.setForeground(Color.GRAY);
                return style;
            }
        }

        return null;
    }

    /**
     * Walks the preorder enumeration starting at the node and returns false at the first leaf that
     * passes both filter and search; an enumeration with no leaves counts as filtered.
     */
    private boolean isSubtreeFiltered(AbstractMTreeMapNode node, MTreeMapModel<AbstractMTreeMapNode> treeMapModel) {
        for (Object n : treeMapModel.preorderEnumeration(node)) {
            final AbstractMTreeMapNode child = (AbstractMTreeMapNode)n;
            if (child.isLeaf()) {
                boolean filtered = treeMapModel.getFilter().isFiltered(child);
                boolean searched = treeMapModel.getSearch().isFiltered(child);
                if (!filtered && !searched) {
                    return false;
                }
            }
        }

        return true;
    }
}
