package com.daltevex.slider.adapter;

import com.daltevex.slider.AbstractRangeSliderModel;
import com.daltevex.slider.range.RangeSliderEvent;
import com.daltevex.slider.range.RangeSliderListener;
import com.daltevex.util.math.histogram.Histogram;
import com.daltevex.util.range.MBoundedRangeModel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Presents an {@link MBoundedRangeModel} as a range slider model: the lower thumb is the value,
 * the upper thumb is value + extent, and the scale is minimum..maximum. Every change of the range
 * model, whoever makes it, reaches the slider listeners with the source of the change:
 * sliderScaleChanged when the bounds moved, sliderChanged when the value or extent moved.
 */
public class MBoundedRangeRangeSliderAdapter extends AbstractRangeSliderModel {

    /**
     * Share of the scale width by which the range may fall short of an end and still count as
     * covering it: value + (maximum - value) can miss the maximum by a rounding error.
     */
    private static final double FULL_RANGE_TOLERANCE = 1e-9;

    private final MBoundedRangeModel model;

    /**
     * Copy-on-write, so a listener may unregister itself during a notification.
     */
    private final List<RangeSliderListener> sliderListeners = new CopyOnWriteArrayList<RangeSliderListener>();

    /**
     * Stored only for the renderer; setting it fires no slider event and causes no repaint.
     */
    private Histogram histogram;

    private double lowerMinimumValue;

    private double lowerMaximumValue;

    private double upperMinimumValue;

    private double upperMaximumValue;

    /**
     * While a flag is false its getter falls back to the scale minimum or maximum; each value
     * setter turns its flag on.
     */
    private boolean lowerMinimumEnabled;

    private boolean lowerMaximumEnabled;

    private boolean upperMinimumEnabled;

    private boolean upperMaximumEnabled;

    /**
     * The range model's state at the last notification, to tell a scale change from a range change.
     */
    private double lastMinimum;

    private double lastMaximum;

    private double lastValue;

    private double lastExtent;

    public MBoundedRangeRangeSliderAdapter(MBoundedRangeModel model) {
        this.model = model;
        // The state is taken before listening starts, so the first change is compared with the
        // real starting values.
        rememberState();
        model.addChangeListener(new ChangeListener() {
            // Changes made through this adapter's own setters also arrive here and come back out
            // as slider events.
            public void stateChanged(ChangeEvent event) {
                modelChanged(event.getSource());
            }
        });
    }

    private void rememberState() {
        lastMinimum = model.getMinimum();
        lastMaximum = model.getMaximum();
        lastValue = model.getValue();
        lastExtent = model.getExtent();
    }

    private void modelChanged(Object source) {
        // Exact comparisons: any change of a bound, however small, counts as a scale change.
        final boolean scaleChanged = lastMinimum != model.getMinimum() || lastMaximum != model.getMaximum();
        final boolean rangeChanged = lastValue != model.getValue() || lastExtent != model.getExtent();
        // The state is stored before listeners run, so a listener that changes the model again is
        // compared with the values it was told about.
        rememberState();
        // When both the bounds and the range moved, two events fire, scale first.
        if (scaleChanged) {
            final RangeSliderEvent event = new RangeSliderEvent(this, source, getMinimum(), getMaximum(), getMinimum(), getMaximum());
            for (RangeSliderListener listener : sliderListeners) {
                listener.sliderScaleChanged(event);
            }
        }
        if (rangeChanged) {
            final RangeSliderEvent event = new RangeSliderEvent(this, source, getCurrentMinimum(), getCurrentMaximum(), 0.0, 0.0);
            for (RangeSliderListener listener : sliderListeners) {
                listener.sliderChanged(event);
            }
        }
    }

    /**
     * @return true when the current range covers the whole scale (within a rounding tolerance), so a
     *         filter on it lets everything through
     */
    public boolean isFullRange() {
        // The tolerance grows with the scale width: on 0..1000 it is 1e-6.
        final double tolerance = getExtent() * FULL_RANGE_TOLERANCE;
        // Example on 0..10: value 0 with extent 10 is full; value 0.5 with extent 9.5 is not.
        return getCurrentMinimum() <= getMinimum() + tolerance && getCurrentMaximum() >= getMaximum() - tolerance;
    }

    /**
     * The upper thumb is turned into an extent: setValues(s, 2, 7) sets value 2, extent 5.
     */
    public void setValues(Object source, double lower, double upper) {
        model.setValue(source, lower, upper - lower);
    }

    public double getCurrentExtent() {
        return model.getExtent();
    }

    public double getCurrentMinimum() {
        return model.getValue();
    }

    public double getCurrentMaximum() {
        return model.getValue() + model.getExtent();
    }

    public double getMinimum() {
        return model.getMinimum();
    }

    public double getMaximum() {
        return model.getMaximum();
    }

    public void setMinMax(Object source, double minimum, double maximum) {
        model.setMinMax(source, minimum, maximum);
    }

    public void setMinimum(Object source, double minimum) {
        model.setMinMax(source, minimum, model.getMaximum());
    }

    public void setMaximum(Object source, double maximum) {
        model.setMinMax(source, model.getMinimum(), maximum);
    }

    public double getExtent() {
        // Math.abs keeps the width positive on an inverted scale: 10..0 gives 10.
        return Math.abs(getMaximum() - getMinimum());
    }

    public double getLowerMinimumValue() {
        // Until a value is set, this follows the current scale, including later scale changes.
        return lowerMinimumEnabled ? lowerMinimumValue : getMinimum();
    }

    public void setLowerMinimumValue(double lowerMinimumValue) {
        this.lowerMinimumValue = lowerMinimumValue;
        this.lowerMinimumEnabled = true;
    }

    public double getLowerMaximumValue() {
        return lowerMaximumEnabled ? lowerMaximumValue : getMaximum();
    }

    public void setLowerMaximumValue(double lowerMaximumValue) {
        this.lowerMaximumValue = lowerMaximumValue;
        this.lowerMaximumEnabled = true;
    }

    public double getUpperMinimumValue() {
        return upperMinimumEnabled ? upperMinimumValue : getMinimum();
    }

    public void setUpperMinimumValue(double upperMinimumValue) {
        this.upperMinimumValue = upperMinimumValue;
        this.upperMinimumEnabled = true;
    }

    public double getUpperMaximumValue() {
        return upperMaximumEnabled ? upperMaximumValue : getMaximum();
    }

    public void setUpperMaximumValue(double upperMaximumValue) {
        this.upperMaximumValue = upperMaximumValue;
        this.upperMaximumEnabled = true;
    }

    /**
     * Turning a flag off keeps the stored value, and turning it back on restores it.
     */
    public void setLowerMinimumEnabled(boolean enabled) {
        this.lowerMinimumEnabled = enabled;
    }

    public void setLowerMaximumEnabled(boolean enabled) {
        this.lowerMaximumEnabled = enabled;
    }

    public void setUpperMinimumEnabled(boolean enabled) {
        this.upperMinimumEnabled = enabled;
    }

    public void setUpperMaximumEnabled(boolean enabled) {
        this.upperMaximumEnabled = enabled;
    }

    /**
     * Selects the whole scale, the widest range the unlimited maximum extent allows.
     */
    public void reset(Object source) {
        // Sets value = minimum and extent = maximum - minimum.
        setValues(source, getMinimum(), getMaximum());
    }

    /**
     * @return Double.MAX_VALUE: the range model sets no maximum extent
     */
    public double getMaximumExtent() {
        return Double.MAX_VALUE;
    }

    /**
     * @return 0: the range model sets no minimum extent
     */
    public double getMinimumExtent() {
        return 0;
    }

    /**
     * Listeners are notified in registration order.
     */
    public void addSliderListener(RangeSliderListener listener) {
        sliderListeners.add(listener);
    }

    public void removeSliderListener(RangeSliderListener listener) {
        sliderListeners.remove(listener);
    }

    public boolean isInvertedScale() {
        return getMinimum() > getMaximum();
    }

    public Histogram getHistogram() {
        return histogram;
    }

    public void setHistogram(Histogram histogram) {
        this.histogram = histogram;
    }
}
