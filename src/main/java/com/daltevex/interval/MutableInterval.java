package com.daltevex.interval;

/**
 * Writable {@link Interval}; every change fires an {@link IntervalEvent}.
 */
public interface MutableInterval extends Interval {

    /**
     * Sets start and extent together, so listeners see one change rather than an in-between state.
     */
    void setValue(double start, double extent);

    /**
     * Moves the start and keeps the extent.
     *
     * @param start the new start
     */
    void setStart(double start);

    /**
     * Moves the end and keeps the start.
     *
     * @param end the new end
     */
    void setEnd(double end);
}
