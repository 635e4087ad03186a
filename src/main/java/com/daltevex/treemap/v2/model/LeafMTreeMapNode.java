/*
 * Tree node for a single table row: it stores only the row index, has no children or group-by
 * fields, and uses the row number itself as its node name.
 */
package com.daltevex.treemap.v2.model;

import com.daltevex.treemap.TreeMapField;

import java.util.Collections;

public class LeafMTreeMapNode<N extends AbstractMTreeMapNode<N>> extends AbstractMTreeMapNode<N> {
    private final int row;

    public LeafMTreeMapNode(int row, MTreeMapModel<N> model) {
        super(model);
        this.row = row;
    }

    public int getRow(){
        return this.row;
    }

    public TreeMapField<N> getGroupByField() {
        return null;
    }

    public TreeMapField<N> getChildrenGroupByField() {
        return null;
    }

    public int getChildCount() {
        return 0;
    }

    @Override
    public Iterable<N> getChildren() {
        return Collections.emptyList();
    }

    @Override
    public void add(N child) {
        // Adding a child is refused with UnsupportedOperationException, so callers must never
        // append beneath a leaf.
        throw new UnsupportedOperationException();
    }

    @Override
    public N getChild(Object object) {
        return null;
    }

    @Override
    public boolean isLeaf() {
        return true;
    }

    @Override
    public Object getNodeName() {
        return row;
    }
}
