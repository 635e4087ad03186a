package com.daltevex.treemap;

import java.util.List;

/**
 * How a group's value of a field is computed from the values of the leaves below it (sum,
 * average, minimum, maximum...); its toString is its name in {@link AggregationFactory}.
 */
public interface Aggregation {

    /**
     * Combines the values of the leaves below a group.
     *
     * @param values the leaf values; nulls are skipped
     * @return the group's value, or null when it has none
     */
    Object aggregate(List<?> values);
}
