package com.daltevex.treemap;

/**
 * The "none" field: invalid, index -1, the empty choice for an unassigned variable (size, color,
 * background, height...). All instances are equal, so a fresh one can stand for the choice.
 *
 * @param <N> the node type
 */
public class NoTreeMapField<N> extends AbstractTreeMapField<N> {

    public int getIndex() {
        return -1;
    }

    public String getName() {
        return "None";
    }

    public Class getType() {
        return Object.class;
    }

    public boolean isValid() {
        return false;
    }

    public Object getValue(N node) {
        return null;
    }

    @Override
    protected TreeMapModel getTreeMapModel() {
        // This field has no model behind it.
        return null;
    }

    @Override
    public boolean equals(Object o) {
        // Equal to every NoTreeMapField whatever its node type. The constant hashCode keeps all of
        // them in one hash bucket.
        return o instanceof NoTreeMapField;
    }

    @Override
    public int hashCode() {
        return -1;
    }

    @Override
    public String toString() {
        return getName();
    }
}
