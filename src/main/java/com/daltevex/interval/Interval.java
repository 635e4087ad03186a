package com.daltevex.interval;

/**
 * Observable numeric interval stored as start plus extent: end = start + extent.
 */
public interface Interval {

    double getStart();

    /**
     * Equals getStart() + getExtent(); a negative extent puts it before the start.
     */
    double getEnd();

    double getExtent();

    void addIntervalListener(IntervalListener listener);

    void removeIntervalListener(IntervalListener listener);
}
