/*
 * Paints a horizontal strip of a palette's colors inside the component's insets, either as a
 * continuous ramp of 256 evenly sampled slices or as one equal-width band per palette color. A
 * listener stays registered on whichever palette is current, so any change to that palette
 * repaints the strip, and setPalette moves the listener from the old palette to the new one.
 */
package com.daltevex.application.treemap.v2.configuration;

import com.daltevex.palette.Palette;
import com.daltevex.palette.PaletteEvent;
import com.daltevex.palette.PaletteListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.Border;

public class PaletteView extends JComponent {
    public enum Type {
        Ramps,
        Bands
    }

    private Type paletteType = Type.Ramps;

    private Palette palette;

    /**
     * Leaves one pixel above and below the strip, so with the preferred height of 24 the colors
     * fill 22 pixels.
     */
    protected final Border defaultBorder = BorderFactory.createEmptyBorder(1, 0, 1, 0);

    public PaletteView() {
        setBorder(defaultBorder);
        setPreferredSize(new Dimension(-1, 24));
    }

    public PaletteView(Palette palette) {
        this();
        setPalette(palette);
    }

    /**
     * Kept in a field so the very same instance can be removed from a palette later; removing a
     * different listener object would leave the old palette attached.
     */
    private PaletteListener paletteListener = new PaletteListener() {
        public void paletteChanged(PaletteEvent event) {
            repaint();
        }
    };

    public void setPalette(Palette palette) {
        // Compares by identity, so passing the current palette again neither registers the
        // listener twice nor repaints; null detaches the old palette and leaves the strip empty.
        if (this.palette != palette) {
            if (this.palette != null)
                this.palette.removePaletteListener(paletteListener);
            this.palette = palette;
            if (this.palette != null)
                this.palette.addPaletteListener(paletteListener);
            repaint();
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        // The background is filled only when opaque; otherwise whatever is behind shows through
        // the insets and any gaps.
        if (isOpaque()) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(getForeground());
        }

        if (palette != null) {
            Dimension size = getSize();
            final Insets insets = getInsets();

            // Width available between the left and right insets, shared out among the slices or
            // bands.
            final double excessSpace = size.width - insets.left - insets.right;
            switch (paletteType) {
                case Ramps:
                    for (int i = 0; i < 256; i++) {
                        // Dividing by 255 maps slice 0 to 0.0 and slice 255 to 1.0, so both ends
                        // of the palette appear.
                        final Color color = palette.getColor(i / 255.);
                        // Both edges use the same formula, so neighbouring slices meet without
                        // gaps or overlap; with 512 pixels, slice 10 spans 20 to 22.
                        final int left = insets.left + (int) (excessSpace * (i / (double) 256));
                        final int right = insets.left + (int) (excessSpace * ((i + 1) / (double) 256));
                        g.setColor(color);
                        g.fillRect(left, insets.top, right - left, size.height - insets.top - insets.bottom);
                    }
                    break;
                case Bands:
                    for (int i = 0; i < palette.getColorCount(); i++) {
                        final Color color = palette.getColor(i);
                        // With 100 pixels and 3 colors the edges fall at 0, 33, 66 and 100; a
                        // palette with no colors draws nothing.
                        final int left = insets.left + (int) (excessSpace * i / palette.getColorCount());
                        final int right = insets.left + (int) (excessSpace * (i + 1) / palette.getColorCount());
                        g.setColor(color);
                        g.fillRect(left, insets.top, right - left, size.height - insets.top - insets.bottom);
                    }
                    break;
            }
        }
    }
}
