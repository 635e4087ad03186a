package com.daltevex.timing;

import com.daltevex.util.range.MBoundedRangeModel;

import org.jdesktop.animation.timing.TimingTarget;

/**
 * Moves a bounded range model toward the target range [startValue, endValue] on each timing tick
 * and snaps exactly onto it when the animation ends.
 */
public class BoundedRangeTimingTarget implements TimingTarget {

    private final MBoundedRangeModel model;

    private final double startValue;

    private final double endValue;

    public BoundedRangeTimingTarget(MBoundedRangeModel model, double startValue, double endValue) {
        this.model = model;
        this.startValue = startValue;
        this.endValue = endValue;
    }

    /**
     * Interpolates from the current position, not the position at the start of the animation:
     * from 0 toward 100, fraction 0.5 gives 50, and fraction 0.6 then gives 50 + 50 * 0.6 = 80.
     */
    public void timingEvent(float fraction) {
        final double start = model.getValue();
        final double end = start + model.getExtent();
        // Already on the target, so the model is not set again.
        if (start == startValue && end == endValue) {
            return;
        }
        // Both ends move independently, so the width changes along the way when the start and
        // target widths differ.
        setRange(start + (startValue - start) * fraction, end + (endValue - end) * fraction);
    }

    public void begin() {
    }

    public void end() {
        // Lands exactly on the target, whatever fraction the last tick had.
        setRange(startValue, endValue);
    }

    public void repeat() {
    }

    private void setRange(double start, double end) {
        // The model takes a start and an extent, not two ends.
        model.setValue(this, start, end - start);
    }
}
