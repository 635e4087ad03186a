package com.daltevex.interval;

/**
 * Writable bounded interval; changes of the bounds and of the value fire {@link IntervalEvent}s.
 */
public interface MutableBoundedInterval extends BoundedInterval<Number>, MutableInterval {

    void setMinimum(double minimum);

    void setMaximum(double maximum);

    /**
     * Sets both bounds at once, so listeners get one event, not two.
     */
    void setMinMax(double minimum, double maximum);
}
