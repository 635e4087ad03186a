package com.daltevex.filter;

import java.util.EventListener;

/**
 * Callback run after the filtered state of some elements of a {@link MutableFilter} changed.
 */
public interface FilterListener<E> extends EventListener {

    /**
     * The event names no element, so listeners recheck the elements they show.
     */
    void filterChanged(FilterEvent event);
}
