package com.daltevex.filter;

import java.util.EventObject;

/**
 * Change notice of a {@link MutableFilter}.
 */
public class FilterEvent extends EventObject {

    /**
     * Carries only the filter; listeners query it for the new state.
     */
    public FilterEvent(MutableFilter<?> source) {
        super(source);
    }
}
