package com.daltevex.palette;

import java.awt.Color;

/**
 * Ordered set of colours.
 */
public interface Palette {

    /**
     * Samples the palette.
     *
     * @param fraction a fraction in 0..1
     * @return the colour at that fraction
     */
    Color getColor(double fraction);

    /**
     * @param index an index in [0, getColorCount())
     * @return the colour at that index
     */
    Color getColor(int index);

    /**
     * The number of colours reachable by getColor(int).
     */
    int getColorCount();

    /**
     * Registers a callback for colour changes; unchanging palettes may ignore it.
     */
    void addPaletteListener(PaletteListener listener);

    void removePaletteListener(PaletteListener listener);
}
