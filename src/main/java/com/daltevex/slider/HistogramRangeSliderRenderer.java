package com.daltevex.slider;

import com.daltevex.slider.range.JRangeSlider;
import com.daltevex.util.math.histogram.Histogram;

import java.awt.Component;

/**
 * Supplies the component a {@link JRangeSlider} paints behind its track for its model's histogram.
 */
public interface HistogramRangeSliderRenderer {

    /**
     * @param slider the slider being painted
     * @param histogram the model's histogram, possibly null
     * @return the component to paint over the track, or null to paint no histogram
     */
    Component getRangeSliderHistogramRendererComponent(JRangeSlider slider, Histogram histogram);
}
