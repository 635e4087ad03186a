package com.daltevex.interval;

/**
 * Interval within a [minimum, maximum] range, with optional minimum and maximum extents.
 */
public interface BoundedInterval<T> extends Interval {

    /**
     * Bounds of the range; implementations may leave them unordered and the start unclamped.
     */
    double getMinimum();

    double getMaximum();

    /**
     * @return the minimum extent, 0 for no limit
     */
    double getMinimumExtent();

    /**
     * @return the maximum extent, 0 for no limit
     */
    double getMaximumExtent();
}
