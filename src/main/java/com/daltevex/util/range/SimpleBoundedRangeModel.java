package com.daltevex.util.range;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Default {@link MBoundedRangeModel}: a value and an extent between a minimum and a maximum. The
 * values are stored as given; callers keep them within the bounds. Listeners are notified
 * synchronously, in registration order, after each call that changes a value.
 */
public class SimpleBoundedRangeModel implements MBoundedRangeModel {

    private double value;

    private double extent;

    private double minimum;

    private double maximum;

    /**
     * Copy-on-write lets a listener add or remove listeners while being notified; the running
     * notification goes on over the list as it was.
     */
    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<ChangeListener>();

    /**
     * Nothing is checked and no event is fired.
     */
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
        // Compared with ==, so an unchanged pair fires nothing. A NaN never equals itself and
        // fires on every call.
        if (this.value == value && this.extent == extent) {
            return;
        }
        this.value = value;
        this.extent = extent;
        fireStateChanged(source);
    }

    public void setMinMax(Object source, double minimum, double maximum) {
        // Same rule as setValue: only an actual change of either bound fires.
        if (this.minimum == minimum && this.maximum == maximum) {
            return;
        }
        this.minimum = minimum;
        this.maximum = maximum;
        fireStateChanged(source);
    }

    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    private void fireStateChanged(Object source) {
        // ChangeEvent rejects a null source with IllegalArgumentException, so the model stands in.
        final ChangeEvent event = new ChangeEvent(source != null ? source : this);
        for (ChangeListener listener : listeners) {
            listener.stateChanged(event);
        }
    }
}
