package com.daltevex.slider.range;

/**
 * Callbacks of a {@link RangeSliderModel}: sliderChanged after the current range moves,
 * sliderScaleChanged after the scale bounds change.
 */
public interface RangeSliderListener {

    void sliderChanged(RangeSliderEvent event);

    /**
     * The event's first two values are then the scale bounds, possibly inverted.
     */
    void sliderScaleChanged(RangeSliderEvent event);
}
