package com.daltevex.treemap;

import java.awt.Color;

/**
 * Color utilities of the treemap library: HTML color strings such as "#rrggbb", with "none" for no
 * color.
 */
public class ColorHelper {

    /**
     * Parses "#rrggbb" and the other forms {@link Color#decode} accepts.
     *
     * @return the color, or null for null or "none"
     * @throws NumberFormatException if the text is no color
     */
    public static Color parseHTMLColor(String text) {
        // Fully qualified because the delegate has the same simple name as this class.
        return com.daltevex.helper.ColorHelper.parseHTMLColor(text);
    }

    /**
     * @return "#rrggbb", or "none" for null
     */
    public static String getHTMLColor(Color color) {
        return com.daltevex.helper.ColorHelper.getHTMLColor(color);
    }
}
