package com.daltevex.util.swing.table;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * Shows a BufferedImage value scaled to fit the cell, keeping its proportions, and centred; an
 * image smaller than the cell is not enlarged.
 */
public class BufferedImageTableCellRenderer extends PaintedTableCellRenderer<BufferedImage> {

    public BufferedImageTableCellRenderer() {
        super(BufferedImage.class);
    }

    @Override
    protected void paintValue(Graphics2D g, BufferedImage image, Rectangle area) {
        // The cap at 1.0 prevents enlarging. For example, a 200x100 image in a 50x40 area gives
        // min(0.25, 0.4) = 0.25, so 50x25, placed (40-25)/2 = 7 px down.
        final double scale = Math.min(1.0, Math.min(area.width / (double) image.getWidth(), area.height / (double) image.getHeight()));
        final int width = (int) Math.round(image.getWidth() * scale);
        final int height = (int) Math.round(image.getHeight() * scale);
        // Bilinear interpolation smooths the reduced image.
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        // A BufferedImage is already loaded, so no observer is needed.
        g.drawImage(image, area.x + (area.width - width) / 2, area.y + (area.height - height) / 2, width, height, null);
    }
}
