package com.daltevex.colormap;

import com.daltevex.interval.MutableInterval;
import com.daltevex.palette.Palette;

import java.awt.Color;

/**
 * Editable {@link ColorMap}; every change fires a {@link ColorMapEvent}.
 */
public interface MutableColorMap extends ColorMap {

    /**
     * There is no setter for the interval, so changes to it go through the returned
     * MutableInterval.
     */
    MutableInterval getInterval();

    void setPalette(Palette palette);

    void setColorCount(int colorCount);

    void setInverted(boolean inverted);

    /**
     * Brightness and saturation are plain ints here; their range is up to the implementation.
     */
    void setBrightness(int brightness);

    void setSaturation(int saturation);

    void setOverColor(Color color);

    void setUnderColor(Color color);

    void setNullColor(Color color);

    /**
     * Assigns a colour to a value.
     *
     * @param value the value
     * @param color its colour
     */
    void setColor(Object value, Color color);

    /**
     * Removes every assigned colour.
     */
    void clearAssignedColor();

    /**
     * Derives the default assignment of colours to values again.
     */
    void resetAssignedValues();
}
