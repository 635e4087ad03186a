package com.daltevex.slider.range;

/**
 * Change notice of a {@link RangeSliderModel}. For {@link RangeSliderListener#sliderChanged} the
 * first two values are the current minimum and maximum (the other two are 0); for
 * {@link RangeSliderListener#sliderScaleChanged} they are the scale minimum and maximum.
 */
public class RangeSliderEvent {

    /**
     * The model that changed; getSource may be another object, such as the slider that moved a
     * thumb.
     */
    private final RangeSliderModel model;

    private final Object source;

    private final double value1;

    private final double value2;

    private final double value3;

    private final double value4;

    /**
     * No value is checked or ordered here; on an inverted scale the scale minimum passed in may be
     * above the maximum.
     */
    public RangeSliderEvent(RangeSliderModel model, Object source, double value1, double value2, double value3, double value4) {
        this.model = model;
        this.source = source;
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
        this.value4 = value4;
    }

    public RangeSliderModel getModel() {
        return model;
    }

    /**
     * @return the object that made the change
     */
    public Object getSource() {
        return source;
    }

    public double getValue1() {
        return value1;
    }

    public double getValue2() {
        return value2;
    }

    public double getValue3() {
        return value3;
    }

    public double getValue4() {
        return value4;
    }
}
