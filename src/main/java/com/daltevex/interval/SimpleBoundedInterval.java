package com.daltevex.interval;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Default {@link MutableBoundedInterval}, stored as start and extent within [minimum, maximum].
 * Values are not clamped to the bounds (callers clamp), the minimum may exceed the maximum, and
 * the extent has no limits. Listeners are notified synchronously after every call that changes
 * the start, the extent or a bound.
 */
public class SimpleBoundedInterval implements MutableBoundedInterval {

    private double start;

    private double extent;

    private double minimum;

    private double maximum;

    /**
     * Copy-on-write, so a listener can remove itself during notification without breaking the
     * loop.
     */
    private final List<IntervalListener> listeners = new CopyOnWriteArrayList<IntervalListener>();

    /**
     * No checks and no event: any values, even NaN or a minimum above the maximum, are taken as
     * given.
     */
    public SimpleBoundedInterval(double start, double extent, double minimum, double maximum) {
        this.start = start;
        this.extent = extent;
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public double getStart() {
        return start;
    }

    public double getEnd() {
        return start + extent;
    }

    public double getExtent() {
        return extent;
    }

    public void addIntervalListener(IntervalListener listener) {
        listeners.add(listener);
    }

    public void removeIntervalListener(IntervalListener listener) {
        listeners.remove(listener);
    }

    public void setValue(double start, double extent) {
        // Exact equality skips calls that change nothing. NaN never equals itself, so setting NaN
        // again still fires.
        if (this.start == start && this.extent == extent) {
            return;
        }
        this.start = start;
        this.extent = extent;
        fireIntervalChanged();
    }

    /**
     * Moves the start and keeps the extent, so a scalar setting stored as the start keeps its
     * extent.
     */
    public void setStart(double start) {
        setValue(start, extent);
    }

    /**
     * Moves the end and keeps the start, so the extent becomes end - start.
     */
    public void setEnd(double end) {
        // Start 2 and end 5 give extent 3; an end of 1 gives extent -1.
        setValue(start, end - start);
    }

    public double getMinimum() {
        return minimum;
    }

    public double getMaximum() {
        return maximum;
    }

    /**
     * @return 0: this interval sets no minimum extent
     */
    public double getMinimumExtent() {
        return 0;
    }

    /**
     * @return 0: this interval sets no maximum extent
     */
    public double getMaximumExtent() {
        return 0;
    }

    public void setMinimum(double minimum) {
        // Both setters go through setMinMax to share its no-change check and single event.
        setMinMax(minimum, maximum);
    }

    public void setMaximum(double maximum) {
        setMinMax(minimum, maximum);
    }

    public void setMinMax(double minimum, double maximum) {
        // As in setValue, no event fires when both bounds are unchanged.
        if (this.minimum == minimum && this.maximum == maximum) {
            return;
        }
        this.minimum = minimum;
        this.maximum = maximum;
        fireIntervalChanged();
    }

    private void fireIntervalChanged() {
        final IntervalEvent event = new IntervalEvent(this);
        for (IntervalListener listener : listeners) {
            listener.intervalChanged(event);
        }
    }

    @Override
    public String toString() {
        return "start=" + start + ",extent=" + extent + ",minimum=" + minimum + ",maximum=" + maximum;
    }
}
