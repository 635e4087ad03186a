package com.daltevex.util.range;

/**
 * Default {@link MBoundedRangeModel}: a value and an extent between a minimum and a maximum. The
 * values are stored as given; callers keep them within the bounds.
 */
public class SimpleBoundedRangeModel implements MBoundedRangeModel {

    private double value;

    private double extent;

    private double minimum;

    private double maximum;

    public SimpleBoundedRangeModel(double value, double extent, double minimum, double maximum) {
        this.value = value;
        this.extent = extent;
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public double getMinimum() {
        return minimum;
    }

    public double getMaximum() {
        return maximum;
    }

    public double getValue() {
        return value;
    }

    public double getExtent() {
        return extent;
    }

    public void setValue(Object source, double value, double extent) {
        this.value = value;
        this.extent = extent;
    }

    public void setMinMax(Object source, double minimum, double maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }
}
