/*
 * Supplies one tree table row for a node of a tree map model. It loads its child rows on first
 * request through the tree table model's helper and caches them. It maps table columns to node
 * data: column 0 holds the label or first model value, column 1 the node's share of its parent's
 * size and column 2 its colour. Higher columns shift down by two into the model's own columns.
 */
package com.daltevex.application.treemap.v2.presentation.implementation;

import com.jidesoft.grid.AbstractExpandableRow;
import com.jidesoft.grid.Row;
import com.daltevex.application.treemap.v2.presentation.implementation.treetable.TreeMapTreeTableModel;
import com.daltevex.treemap.v2.model.AbstractMTreeMapNode;
import com.daltevex.treemap.v2.model.MTreeMapModel;

import java.awt.Color;
import java.util.List;

/**
 * A single row in the tree table.
 */
public class TreeMapRow extends AbstractExpandableRow {

    private final AbstractMTreeMapNode node;
    private final MTreeMapModel model;
    /**
     * Null until first requested or set; after that the cached list is returned without being
     * rebuilt.
     */
    private List<?> children;

    public TreeMapRow(AbstractMTreeMapNode node, MTreeMapModel model) {
        this.node = node;
        this.model = model;
    }

    public AbstractMTreeMapNode getNode() {
        return node;
    }

    public List<?> getChildren() {
        if (children != null) {
            return children;
        } else {
            // Built once from the node and model; setChildren then points each Row child back at
            // this row.
            List childrenList = TreeMapTreeTableModel.getChildrenList(node, model);
            setChildren(childrenList);
            return childrenList;
        }
    }

    public void setChildren(List<?> childrenList) {
        this.children = childrenList;
        if (this.children != null) {
            for (Object aChildrenList : this.children) {
                // Entries that are not Row instances stay in the list but get no parent link.
                if (aChildrenList instanceof Row) {
                    ((Row) aChildrenList).setParent(this);
                }
            }
        }
    }

    public boolean hasChildren() {
        return getChildrenCount() > 0 ? true : false;
    }


    /**
     * Column 0 passes through unchanged, while columns 3 and up become model columns 1 and up;
     * e.g. table column 5 reads model column 3.
     */
    public Object getValueAt(int column) {
        switch (column) {
            case 0:
                break;
            case 1:
                // Share of the parent's total, e.g. size 25 under a parent summing to 100 gives
                // 0.25; a NaN or infinite ratio is returned as null.
                double percent = model.getSize(node) / model.getSumSize(model.getParent(node));
                return Double.isNaN(percent) || Double.isInfinite(percent) ? null : percent;
            case 2:
                return model.getColor(node);
            default:
                column = column - 2;
        }
        if (node.isLeaf()) {
            switch (column) {
                case 0:
                    // Only leaves reach this branch, so this yields model.getValueAt(node, 0).
                    return node.isLeaf() ? model.getValueAt(node, column) : node.getLabelName();
                default:
                    return model.getValueAt(node, column);
            }
        } else {
            switch (column) {
                case 0:
                    return node.getLabelName();
                default:
                    // Inner nodes report their aggregate value for the shifted column instead of a
                    // cell from the model.
                    return node.getAggregateValue(column);
            }
        }
    }

    /**
     * Uses the same column shift as getValueAt so the declared types match the values; column 0 is
     * String for inner nodes because their label is shown there.
     */
    public Class<?> getCellClassAt(int column) {
        switch (column) {
            case 0:
                break;
            case 1:
                return Double.class;
            case 2:
                return Color.class;
            default:
                column = column - 2;
        }

        if (node.isLeaf()) {
            return model.getTableModel().getColumnClass(column);
        } else {
            switch (column) {
                case 0:
                    return String.class;
                default:
                    return model.getTableModel().getColumnClass(column);
            }
        }
    }
}
