package com.daltevex.helper;

import java.awt.Color;

/**
 * Colour utilities: HTML "#rrggbb" form, brighter and darker tints, desaturation and luminance.
 */
public class ColorHelper {

    /**
     * Text standing for "no colour", so that a null colour can be saved where null is not allowed.
     */
    private static final String NO_COLOR = "none";

    /**
     * @return "#rrggbb", or "none" for null
     */
    public static String getHTMLColor(Color color) {
        // The mask drops alpha and %06x zero-pads: Color(0, 0, 255) gives "#0000ff".
        return color == null ? NO_COLOR : String.format("#%06x", color.getRGB() & 0xffffff);
    }

    /**
     * Inverse of {@link #getHTMLColor}; also accepts the other forms of {@link Color#decode}.
     *
     * @return the colour, or null for null or "none"
     * @throws NumberFormatException if the text is no colour
     */
    public static Color parseHTMLColor(String text) {
        // Trimmed, so " none " also reads as no colour. Decoded colours come back opaque.
        if (text == null || NO_COLOR.equals(text.trim())) {
            return null;
        }
        return Color.decode(text.trim());
    }

    /**
     * Like {@link Color#brighter()} with the given factor: each component is divided by the factor,
     * and black becomes a dark grey.
     *
     * @param factor in (0, 1); closer to 1 gives a lighter touch
     */
    public static Color brighter(Color color, double factor) {
        // Floor for non-zero components: factor 0.7 gives (int) (1 / 0.3) = 3.
        final int min = (int) (1.0 / (1.0 - factor));
        if (color.getRed() == 0 && color.getGreen() == 0 && color.getBlue() == 0) {
            // Pure black has nothing to scale, so it becomes the floor grey and keeps its alpha.
            return new Color(min, min, min, color.getAlpha());
        }
        return new Color(brighter(color.getRed(), min, factor), brighter(color.getGreen(), min, factor), brighter(color.getBlue(), min, factor), color.getAlpha());
    }

    /**
     * Like {@link Color#darker()} with the given factor: each component is multiplied by it.
     */
    public static Color darker(Color color, double factor) {
        // Truncated: 255 at 0.7 gives 178. A factor above 1 can push a component past 255, which
        // Color rejects.
        return new Color((int) (color.getRed() * factor), (int) (color.getGreen() * factor), (int) (color.getBlue() * factor), color.getAlpha());
    }

    /**
     * @return the colour with half its saturation, same hue and brightness
     */
    public static Color desaturateColor(Color color) {
        final float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
        // getHSBColor returns an opaque colour, so alpha is dropped.
        return Color.getHSBColor(hsb[0], hsb[1] / 2, hsb[2]);
    }

    /**
     * @return the perceived luminance, from 0 (black) to 1 (white)
     */
    public static double lum(Color color) {
        return (0.299 * color.getRed() + 0.587 * color.getGreen() + 0.114 * color.getBlue()) / 255;
    }

    private static int brighter(int component, int min, double factor) {
        // Zero components stay zero, so the hue holds. Others rise to the floor first; then 100 at
        // 0.7 gives 142, capped at 255.
        return Math.min((int) (Math.max(component, component > 0 ? min : 0) / factor), 255);
    }
}
