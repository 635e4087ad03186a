package com.daltevex.palette;

import java.awt.Color;
import java.util.List;

/**
 * Palette made of a fixed list of colours, such as the predefined palettes registered in
 * {@link PaletteFactory}. Sampling at a fraction blends the two nearest colours in RGB, the colours
 * being spread evenly over 0..1. The colours never change.
 */
public class FixedPalette implements Palette {

    private final List<Color> colors;

    public FixedPalette(Color... colors) {
        // List.of copies the array and rejects null colours.
        this.colors = List.of(colors);
    }

    public Color getColor(double fraction) {
        // Clamps the fraction to 0..1 and scales it to the colour list; with 5 colours, 0.6 gives
        // position 2.4, a blend of colours 2 and 3 at 0.4.
        final double position = Math.max(0, Math.min(1, fraction)) * (colors.size() - 1);
        final int index = (int) position;
        // A fraction of 1 or more lands on the last colour, which has no next colour to blend
        // with; a single-colour palette always ends here.
        if (index == colors.size() - 1) {
            return colors.get(index);
        }
        return InterpolatedPalette.Mode.RGB.interpolate(colors.get(index), colors.get(index + 1), position - index);
    }

    public Color getColor(int index) {
        return colors.get(index);
    }

    public int getColorCount() {
        return colors.size();
    }

    /**
     * Does nothing: a fixed palette never changes, so there is nothing to notify.
     */
    public void addPaletteListener(PaletteListener listener) {
    }

    public void removePaletteListener(PaletteListener listener) {
    }
}
