package com.daltevex.soom.lens.coordinate;

import java.awt.geom.AffineTransform;

/**
 * Helpers for pairs of coordinate axes.
 */
public final class CoordinateAxisHelper {
    private CoordinateAxisHelper() {
    }

    /**
     * The affine transform that maps world (x, y) to the screen as the two axes do, without their
     * rounding to whole pixels. Both axes need a screen size above 0.
     */
    public static AffineTransform worldToScreen(CoordinateAxisModel xAxis, CoordinateAxisModel yAxis) {
        final double x0 = xAxis.screenToWorld(0);
        final double y0 = yAxis.screenToWorld(0);
        // Pixels per world unit over the whole screen size, negative when the axis is mirrored.
        // Example: 200 pixels over world 0..50 give 4.
        final double scaleX = xAxis.getScreenSize() / (xAxis.screenToWorld(xAxis.getScreenSize()) - x0);
        final double scaleY = yAxis.getScreenSize() / (yAxis.screenToWorld(yAxis.getScreenSize()) - y0);
        // The translation puts world x0 at screen 0.
        return new AffineTransform(scaleX, 0, 0, scaleY, -x0 * scaleX, -y0 * scaleY);
    }
}
