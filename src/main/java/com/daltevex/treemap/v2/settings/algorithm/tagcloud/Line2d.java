package com.daltevex.treemap.v2.settings.algorithm.tagcloud;

import java.awt.geom.Line2D;

/**
 * Segment between two points; the points are shared, not copied.
 */
public class Line2d {
    private final Point2d start;
    private final Point2d end;

    public Line2d(Point2d start, Point2d end) {
        this.start = start;
        this.end = end;
    }

    /**
     * Whether the segments have a point in common, end points included.
     */
    public boolean intersects(Line2d other) {
        // Collinear segments that overlap also count, as do segments that meet only at an end
        // point.
        return Line2D.linesIntersect(start.x, start.y, end.x, end.y, other.start.x, other.start.y, other.end.x, other.end.y);
    }
}
