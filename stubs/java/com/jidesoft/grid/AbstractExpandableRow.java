// Stand-in for the commercial JIDE class com.jidesoft.grid.AbstractExpandableRow: base of tree-table rows that have child rows.
package com.jidesoft.grid;

import java.util.List;

/**
 * Base of {@link Row}s that have child rows and can be expanded in a {@link TreeTable}. Subclasses
 * give the per-column values; they may build their children lazily by overriding
 * {@link #getChildren()}. Whether the row is expanded is kept here; it is read and changed through
 * {@link TreeTableModel#isExpanded(Row)} and {@link TreeTableModel#expandRow(Row, boolean)}, which
 * also updates the visible rows.
 */
public abstract class AbstractExpandableRow implements Row {

    private Row parent;
    private List<?> children;

    /**
     * Set by {@link TreeTableModel} only.
     */
    boolean expanded;

    public List<?> getChildren() {
        return children;
    }

    /**
     * Sets the child rows and makes this row the parent of each of them.
     */
    public void setChildren(List<?> children) {
        this.children = children;
        if (children != null) {
            for (Object child : children) {
                if (child instanceof Row) {
                    ((Row) child).setParent(this);
                }
            }
        }
    }

    public boolean hasChildren() {
        return getChildrenCount() > 0;
    }

    public int getChildrenCount() {
        final List<?> list = getChildren();
        return list == null ? 0 : list.size();
    }

    public abstract Object getValueAt(int column);

    /**
     * Returns the class of the current value of the column, or Object when the value is null.
     */
    public Class<?> getCellClassAt(int column) {
        final Object value = getValueAt(column);
        return value == null ? Object.class : value.getClass();
    }

    public Row getParent() {
        return parent;
    }

    public void setParent(Row parent) {
        this.parent = parent;
    }
}
