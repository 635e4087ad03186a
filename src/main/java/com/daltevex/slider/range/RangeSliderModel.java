package com.daltevex.slider.range;

import com.daltevex.util.math.histogram.Histogram;

/**
 * Model of a two-thumb range slider. The scale runs from {@link #getMinimum()} to
 * {@link #getMaximum()} and may be inverted (minimum above maximum); the current range runs from
 * {@link #getCurrentMinimum()} (lower thumb) to {@link #getCurrentMaximum()} (upper thumb).
 * Listeners are told about every change of the current range and of the scale.
 */
public interface RangeSliderModel {

    /**
     * Sets both thumbs: setValues(s, 2, 7) selects 2..7.
     *
     * @param source the object making the change
     * @param lower the lower thumb
     * @param upper the upper thumb
     */
    void setValues(Object source, double lower, double upper);

    /**
     * @return the width of the current range
     */
    double getCurrentExtent();

    double getCurrentMinimum();

    double getCurrentMaximum();

    double getMinimum();

    double getMaximum();

    /**
     * Sets both scale bounds; a minimum above the maximum gives an inverted scale.
     */
    void setMinMax(Object source, double minimum, double maximum);

    void setMinimum(Object source, double minimum);

    void setMaximum(Object source, double maximum);

    /**
     * @return the absolute width of the scale
     */
    double getExtent();

    /**
     * The per-thumb limits fall back to the scale bounds while disabled; each value setter enables
     * its limit.
     */
    double getLowerMinimumValue();

    /**
     * Setting a limit also enables it; the controller clamps the lower thumb against it in scale
     * fractions, not in raw values.
     */
    void setLowerMinimumValue(double lowerMinimumValue);

    double getLowerMaximumValue();

    void setLowerMaximumValue(double lowerMaximumValue);

    double getUpperMinimumValue();

    void setUpperMinimumValue(double upperMinimumValue);

    double getUpperMaximumValue();

    void setUpperMaximumValue(double upperMaximumValue);

    /**
     * While a limit is disabled its getter reports the scale bound instead.
     */
    void setLowerMinimumEnabled(boolean enabled);

    void setLowerMaximumEnabled(boolean enabled);

    void setUpperMinimumEnabled(boolean enabled);

    void setUpperMaximumEnabled(boolean enabled);

    /**
     * Restores the default range.
     */
    void reset(Object source);

    /**
     * @return the largest width of the current range, Double.MAX_VALUE for no limit
     */
    double getMaximumExtent();

    /**
     * @return the smallest width of the current range, 0 for no limit
     */
    double getMinimumExtent();

    /**
     * Listeners hear every change, including the controller's, which passes the slider as source.
     */
    void addSliderListener(RangeSliderListener listener);

    void removeSliderListener(RangeSliderListener listener);

    /**
     * True when the scale minimum lies above its maximum.
     */
    boolean isInvertedScale();

    /**
     * @return the histogram drawn behind the track, or null
     */
    Histogram getHistogram();

    void setHistogram(Histogram histogram);
}
