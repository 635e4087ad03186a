/*
 * Moves a bounded interval toward a target start and end while an animator runs: each timing event
 * shifts the interval's current start and end the given fraction of the way to the targets, and
 * end() sets them exactly.
 */
package com.daltevex.treemap.v2.view;

import com.daltevex.interval.MutableBoundedInterval;

import org.jdesktop.animation.timing.TimingTarget;

public class BoundedIntervalTimingTarget implements TimingTarget {

    private MutableBoundedInterval interval;
    private double startValue;
    private double endValue;

    public BoundedIntervalTimingTarget(final MutableBoundedInterval interval,
                                       final double startValue,
                                       final double endValue) {
        this.interval = interval;
        this.startValue = startValue;
        this.endValue = endValue;
    }

    /**
     * Interpolates from the interval's present values, not its values when the animation began, so
     * each event starts from where the previous one left it.
     */
    public void timingEvent(final float fraction) {
        if (interval.getStart() == startValue &&
                interval.getStart() + interval.getExtent() == endValue) {
            return;
        }

        // For example, start 0, target 10 and fraction 0.5 give 5.
        final double value1 = interpolate(interval.getStart(), startValue, fraction);
        final double value2 = interpolate(interval.getStart() + interval.getExtent(), endValue, fraction);
        setRange(value1, value2);
    }

    private static double interpolate(final double value1, final double value2, final double fraction) {
        return value1 + (value2 - value1) * fraction;
    }

    public void begin() {
        if (interval.getStart() == startValue) {
            interval.getStart();
            interval.getExtent();
        }
    }

    public void end() {
        setRange(startValue, endValue);
    }

    public void repeat() {
    }

    /**
     * Converts an end point to an extent; 2 to 8 becomes setValue(2, 6).
     */
    private void setRange(final double start, final double end) {
        interval.setValue(start, end - start);
    }
}
