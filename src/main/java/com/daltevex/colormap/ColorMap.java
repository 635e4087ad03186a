package com.daltevex.colormap;

import com.daltevex.interval.Interval;
import com.daltevex.palette.Palette;

import java.awt.Color;
import java.util.Set;

/**
 * Maps a value to a colour. Numeric values go through a palette over an interval, with overflow
 * and underflow colours outside it; categorical values go through their assigned colours; null maps
 * to the null colour.
 */
public interface ColorMap {

    /**
     * Returns the colour of a value.
     *
     * @param value a boxed number, a category value or null
     * @return the colour of the value, the null colour for null
     */
    Color getColor(Object value);

    /**
     * Sampled by a fraction of the interval for numeric values.
     */
    Palette getPalette();

    Interval getInterval();

    /**
     * @return the number of colour steps
     */
    int getColorCount();

    boolean isInverted();

    /**
     * In -100..100; 0 leaves colours as they are.
     */
    int getBrightness();

    int getSaturation();

    /**
     * null lets values past the end take the palette's end colour.
     */
    Color getOverflowColor();

    Color getUnderflowColor();

    Color getNullColor();

    /**
     * @return the values that have an assigned colour, in a stable order
     */
    Set<Object> getAssignedValues();

    /**
     * Held strongly until removed.
     */
    void addColorMapListener(ColorMapListener listener);

    /**
     * Adds a listener that is only weakly held by the colour map.
     *
     * @param listener the listener
     */
    void addWeakColorMapListener(ColorMapListener listener);

    void removeColorMapListener(ColorMapListener listener);
}
