/*
 * Paints a horizontal colour legend for a ColormapView. The formatted minimum and maximum are
 * drawn at the top left and top right. Below them is a strip where each pixel column is filled
 * with the colour map's colour for a value interpolated linearly from min to max. When min equals
 * max, one colour fills the whole strip. Preferred and maximum heights are one text line plus 24
 * pixels.
 */
package com.daltevex.application.treemap.v2.configuration;

import com.daltevex.colormap.ColorMap;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.text.Format;
import java.text.NumberFormat;

import javax.swing.JComponent;
import javax.swing.LookAndFeel;

public class BasicColormapUI extends ColormapUI {

    public void paint(final Graphics g, final JComponent c) {
        Graphics2D graphics = (Graphics2D) g;
        ColormapView view = (ColormapView) c;
        final ColorMap colorMap = view.getColorMap();
        if (colorMap != null) {
            Format format = view.getFormat();
            // With no format set on the view, the default locale's NumberFormat is used.
            if (format == null) {
                format = NumberFormat.getInstance();
            }
            String minText = format.format(view.getMin());
            String maxText = format.format(view.getMax());

            graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            final FontMetrics fontMetrics = c.getFontMetrics(c.getFont());
            int maxStringWidth = fontMetrics.stringWidth(maxText);
            // A baseline at leading plus ascent puts the top of the text at the component's top
            // edge.
            g.drawString(minText, 0, fontMetrics.getLeading() + fontMetrics.getAscent());
            // Subtracting the string width right-aligns the max label.
            g.drawString(maxText, view.getWidth() - maxStringWidth, fontMetrics.getLeading() + fontMetrics.getAscent());

            // The strip starts one font height down, below the labels, and fills the rest of the
            // height.
            int y = fontMetrics.getHeight();
            final ColorMap colorMap1 = view.getColorMap();
            if (colorMap1 != null) {
                final Dimension size = view.getSize();
                final double width = size.width;
                double max = view.getMax();
                double min = view.getMin();
                final double v = max - min;
                if (v != 0) {
                    for (int x = 0; x < width; x++) {
                        // For width 101, min 0 and max 10, column 0 maps to 0, column 50 to
                        // 10*50/100 = 5, and column 100 to 10, so both end columns show the exact
                        // bounds.
                        g.setColor(colorMap1.getColor(min + v * x / (width - 1)));
                        g.fillRect(x, y, 1, size.height - y);
                    }
                } else {
                    // With a zero range there is nothing to interpolate, so the colour map's
                    // colour for null fills the strip.
                    g.setColor(colorMap1.getColor(null));
                    g.fillRect(0, y, size.width, size.height - y);
                }

            }

        }
    }

    public void installUI(JComponent c) {
        LookAndFeel.installColorsAndFont(c, "Label.background", "Label.foreground", "Label.font");
    }

    public Dimension getPreferredSize(JComponent c) {
        FontMetrics fm = c.getFontMetrics(c.getFont());
        // At this height the strip under the labels is exactly 24 pixels tall.
        return new Dimension(-1, 24 + fm.getHeight());
    }

    public Dimension getMaximumSize(JComponent c) {
        FontMetrics fm = c.getFontMetrics(c.getFont());
        // The width is unbounded but the height is capped at the preferred height, so layouts can
        // stretch the legend only horizontally.
        return new Dimension(Integer.MAX_VALUE, 24 + fm.getHeight());
    }

}
