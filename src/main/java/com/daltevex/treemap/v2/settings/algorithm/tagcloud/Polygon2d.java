/*
 * Fixed-size sequence of points with a running bounding box, used for segment-by-segment
 * intersection tests.
 */
package com.daltevex.treemap.v2.settings.algorithm.tagcloud;

public class Polygon2d {
    private final Point2d[] points;
    private Bounds2d bounds = new Bounds2d();

    public Polygon2d(int size) {
        points = new Point2d[size];
        for (int i = 0; i < size; ++i)
            points[i] = new Point2d();
    }

    /**
     * Bounds only ever grow here, even when a slot is overwritten. Call resetBoundsData before
     * refilling the points, or a stale box will pass the quick rejection test.
     */
    public void addPoint(int i, double x, double y) {
        points[i].set(x, y);

        bounds.add(x, y);
    }

    public Point2d[] getPoints() {
        return points;
    }

    /**
     * Boxes that do not overlap reject the pair at once. Otherwise every segment between
     * consecutive points is tested against every segment of the other polygon, so n points give
     * n-1 segments.
     */
    public boolean intersects(Polygon2d other) {
        if (!bounds.intersects(other.getBounds()))
            return false;

        // Cache points
        Point2d[] points = this.points;
        Point2d[] pointsOfOther = other.points;

        for (int i = 0; i < points.length - 1; ++i) {
            Line2d line1 = new Line2d(points[i], points[i + 1]);
            for (int j = 0; j < pointsOfOther.length - 1; ++j) {
                Line2d line2 = new Line2d(pointsOfOther[j], pointsOfOther[j + 1]);
                if (line1.intersects(line2))
                    return true;
            }
        }
        return false;
    }

    public Bounds2d getBounds() {
        return bounds;
    }

    public void resetBoundsData() {
        bounds.reset();
    }
}
