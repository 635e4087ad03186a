package com.daltevex.util.range;

import javax.swing.event.ChangeListener;

/**
 * Double-valued bounded range: a value and an extent between a minimum and a maximum. The setters
 * take the source of the change.
 */
public interface MBoundedRangeModel {

    double getMinimum();

    double getMaximum();

    double getValue();

    double getExtent();

    /**
     * The source is carried into the change event, so listeners can recognize changes they made
     * themselves.
     */
    void setValue(Object source, double value, double extent);

    /**
     * Both bounds are set in one call, so a single event covers the change of both.
     */
    void setMinMax(Object source, double minimum, double maximum);

    /**
     * Registers a listener notified after each setValue or setMinMax call that changes the range.
     * The event's source is the source passed to that call, or the model when that was null.
     */
    void addChangeListener(ChangeListener listener);

    void removeChangeListener(ChangeListener listener);
}
