/*
 * Pairs a point on a path with the distance accumulated along the path up to that point.
 */
package com.daltevex.treemap.v2.settings.algorithm.tagcloud;

public class PointPlusAccumulatedDistance {
    private final Point2d point;
    private final double accumulatedDistance;

    public PointPlusAccumulatedDistance(Point2d startPoint, double accumulatedDistance) {
        // Stores a new Point2d built from the argument, not the argument itself.
        this.point = new Point2d(startPoint);
        this.accumulatedDistance = accumulatedDistance;
    }

    public double getAccumulatedDistance() {
        return accumulatedDistance;
    }

    public Point2d getPointOnPath() {
        return point;
    }
}
