/*
 * An internal tree node identified by a group value that keeps its children in insertion order,
 * plus a map from child name to child for fast lookup. The children list is created lazily on the
 * first add, so until then the node reports itself as a leaf with no children. Each add points the
 * child's parent back at this node and records it in the index. getChild reads that index, which
 * is rebuilt from the list whenever the soft reference has been cleared.
 */
package com.daltevex.treemap.v2.model;

import com.daltevex.treemap.TreeMapField;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An internal node.
 */
public class ParentMTreeMapNode<N extends AbstractMTreeMapNode<N>> extends AbstractMTreeMapNode<N> {

    private final Object groupValue;

    private List<N> children;

    private TreeMapField<N> groupByField;
    private TreeMapField<N> childrenGroupByField;

    /**
     * A cache to speed up {@link #getChild(Object)} lookups. It is a soft reference because it can be rebuilt
     * if needed.
     */
    private SoftReference<Map<Object, N>> childIndex;

    public ParentMTreeMapNode(Object groupValue, MTreeMapModel<N> model, TreeMapField<N> groupByField, TreeMapField<N> childrenGroupByField) {
        super(model);
        this.groupValue = groupValue;
        this.groupByField = groupByField;
        this.childrenGroupByField = childrenGroupByField;
    }

    @Override
    public int getRow() {
        // Returns -1 because this node is built from a group value, not from a single row.
        return -1;
    }

    public TreeMapField<N> getGroupByField() {
        return groupByField;
    }

    public TreeMapField<N> getChildrenGroupByField() {
        // When no children grouping field was given, the settings' size field is used instead.
        return childrenGroupByField != null ? childrenGroupByField : _model.getSettings().getSizeTreeMapField();
    }

    @Override
    public int getChildCount() {
        return children != null ? children.size() : 0;
    }

    @Override
    public boolean isLeaf() {
        return children == null;
    }

    @Override
    public Iterable<N> getChildren() {
        return children != null ? children : Collections.<N>emptyList();
    }

    @Override
    public void add(N child) {
        if (children == null) {
            children = new ArrayList<N>();
        }
        children.add(child);
        child.setParent(getSelf());
        // Going through getChildIndex means a cleared index is rebuilt from the list, which
        // already holds this child, so putting it again changes nothing.
        getChildIndex().put(child.getNodeName(), child);
    }

    Map<Object, N> getChildIndex() {
        if (childIndex == null) {
            Map<Object, N> index = buildChildIndex();
            childIndex = new SoftReference<Map<Object, N>>(index);
            return index;
        } else {
            Map<Object, N> index = childIndex.get();
            // The garbage collector may clear a soft reference, so a missing map is rebuilt from
            // the children and wrapped again.
            if (index == null) {
                index = buildChildIndex();
                childIndex = new SoftReference<Map<Object, N>>(index);
            }
            return index;
        }
    }

    /**
     * Children with the same name collapse to the last one added. Before any child has been added
     * the index is empty.
     */
    Map<Object, N> buildChildIndex() {
        Map<Object, N> index = new HashMap<Object, N>();
        for (N child : getChildren()) {
            index.put(child.getNodeName(), child);
        }
        return index;
    }

    @Override
    public N getChild(Object groupValue) {
        return getChildIndex().get(groupValue);
    }

    @Override
    public Object getNodeName() {
        return groupValue;
    }
}
