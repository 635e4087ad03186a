package com.daltevex.treemap.v2.settings.algorithm.tagcloud;

/**
 * A tuple used as a position in the tag cloud layout.
 */
public class Point2d extends Tuple2d {
    /**
     * A point for callers that set its coordinates later.
     */
    public Point2d() {
    }

    public Point2d(double x, double y) {
        super(x, y);
    }

    public Point2d(Point2d point) {
        super(point);
    }
}
