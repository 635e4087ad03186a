package com.daltevex.interval;

import java.util.EventObject;

/**
 * Change notice of an {@link Interval}.
 */
public class IntervalEvent extends EventObject {

    /**
     * Names only the interval; listeners read its new values from it.
     */
    public IntervalEvent(Interval source) {
        super(source);
    }
}
