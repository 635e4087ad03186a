package com.daltevex.slider;

import com.daltevex.slider.range.RangeSliderModel;

/**
 * Base class of the {@link RangeSliderModel} adapters; subclasses supply all the model methods.
 */
public abstract class AbstractRangeSliderModel implements RangeSliderModel {
}
