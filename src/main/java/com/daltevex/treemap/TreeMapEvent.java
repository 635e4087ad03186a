package com.daltevex.treemap;

import java.util.EventObject;

/**
 * Change notification of a {@link TreeMapModel} telling which aspects changed: the tree was
 * regrouped, the nodes were laid out again, the nodes were colored again.
 */
public class TreeMapEvent extends EventObject {

    private final boolean groupByChanged;
    private final boolean layoutChanged;
    private final boolean colorsChanged;

    /**
     * The three flags are independent, so one event may report any combination of them.
     */
    public TreeMapEvent(TreeMapModel source, boolean groupByChanged, boolean layoutChanged, boolean colorsChanged) {
        super(source);
        this.groupByChanged = groupByChanged;
        this.layoutChanged = layoutChanged;
        this.colorsChanged = colorsChanged;
    }

    /**
     * Returns true when the tree was rebuilt, so every node before the event is gone.
     */
    public boolean isGroupByChanged() {
        return groupByChanged;
    }

    /**
     * Returns true when nodes got new shapes, so anything drawn from the old shapes is out of
     * date.
     */
    public boolean isLayoutChanged() {
        return layoutChanged;
    }

    /**
     * Returns true when nodes got new colors while their shapes may be unchanged.
     */
    public boolean isColorsChanged() {
        return colorsChanged;
    }
}
