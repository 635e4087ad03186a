package com.daltevex.treemap;

/**
 * One column of a {@link TreeMapModel} seen as a variable: its index (-1 when there is none), name,
 * value type, validity, the value of a node and whether all its values are distinct.
 *
 * @param <N> the node type
 */
public interface TreeMapField<N> {

    /**
     * Returns the column index of the field, or -1 when no column is behind it.
     */
    int getIndex();

    String getName();

    Class getType();

    /**
     * Returns true when a column is behind the field; invalid fields are ignored for grouping,
     * sizing and coloring.
     */
    boolean isValid();

    /**
     * Returns the field's value for a node.
     */
    Object getValue(N node);

    /**
     * Returns true when no two of the field's values are equal.
     */
    boolean isEveryValueUnique();
}
