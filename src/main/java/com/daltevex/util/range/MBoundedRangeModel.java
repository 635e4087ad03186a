package com.daltevex.util.range;

/**
 * Double-valued bounded range: a value and an extent between a minimum and a maximum. The setters
 * take the source of the change.
 */
public interface MBoundedRangeModel {

    double getMinimum();

    double getMaximum();

    double getValue();

    double getExtent();

    void setValue(Object source, double value, double extent);

    void setMinMax(Object source, double minimum, double maximum);
}
