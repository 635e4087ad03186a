package com.daltevex.treemap.v2.settings.algorithm.tagcloud;

/**
 * Axis-aligned box that grows to include the points added to it. A box without points is empty
 * and intersects nothing.
 */
public class Bounds2d {
    private double minX, minY, maxX, maxY;

    public Bounds2d() {
        reset();
    }

    public void add(double x, double y) {
        minX = Math.min(minX, x);
        minY = Math.min(minY, y);
        maxX = Math.max(maxX, x);
        maxY = Math.max(maxY, y);
    }

    /**
     * Boxes that only touch along an edge intersect.
     */
    public boolean intersects(Bounds2d other) {
        return minX <= other.maxX && other.minX <= maxX && minY <= other.maxY && other.minY <= maxY;
    }

    /**
     * Makes the box empty again.
     */
    public void reset() {
        // Infinite extremes let the first add set all four bounds, and they make every comparison
        // in intersects fail while the box is empty.
        minX = minY = Double.POSITIVE_INFINITY;
        maxX = maxY = Double.NEGATIVE_INFINITY;
    }
}
