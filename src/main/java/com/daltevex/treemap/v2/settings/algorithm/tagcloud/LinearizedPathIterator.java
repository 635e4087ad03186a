package com.daltevex.treemap.v2.settings.algorithm.tagcloud;

import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * A shape's outline flattened into line segments (curves within a thousandth of the shape's
 * size), walked by the fraction of its total length. Closed subpaths include their closing
 * segment.
 */
public class LinearizedPathIterator {
    private final List<PointPlusAccumulatedDistance> points = new ArrayList<>();

    public LinearizedPathIterator(Shape shape) {
        final Rectangle2D bounds = shape.getBounds2D();
        // A 200 by 50 shape is flattened to within 0.2.
        final double flatness = Math.max(bounds.getWidth(), bounds.getHeight()) / 1000.0;
        final double[] c = new double[6];
        final Point2d start = new Point2d();
        final Point2d last = new Point2d();
        double length = 0.0;
        for (PathIterator it = shape.getPathIterator(null, flatness); !it.isDone(); it.next()) {
            final int type = it.currentSegment(c);
            // The closing segment runs back to the subpath's start, so its length counts.
            if (type == PathIterator.SEG_CLOSE) {
                c[0] = start.x;
                c[1] = start.y;
            }
            // A move adds no length, so the next subpath starts at the distance where the last one
            // ended.
            if (type == PathIterator.SEG_MOVETO) {
                start.set(c[0], c[1]);
            } else {
                length += Math.hypot(c[0] - last.x, c[1] - last.y);
            }
            last.set(c[0], c[1]);
            points.add(new PointPlusAccumulatedDistance(last, length));
        }
    }

    /**
     * Sets result to the point that lies the given fraction (0..1) of the outline length along
     * the outline, interpolating within the segment it falls on.
     */
    public void getPointOnPath(double fraction, Point2d result) {
        // Segments of length 3 and 4 with fraction 0.5 give distance 3.5, half way along the
        // second segment.
        final double distance = fraction * getOutlineLength();
        int low = 0;
        int high = points.size() - 1;
        // Binary search for the last point reached at or before the distance
        while (low < high) {
            // Rounding the middle up lets low advance and ends the loop. Among equal distances it
            // lands on the last one, so at a subpath start it takes the move point, not the end of
            // the previous subpath.
            final int middle = (low + high + 1) / 2;
            if (points.get(middle).getAccumulatedDistance() <= distance) {
                low = middle;
            } else {
                high = middle - 1;
            }
        }
        final PointPlusAccumulatedDistance from = points.get(low);
        result.set(from.getPointOnPath());
        if (low + 1 < points.size()) {
            final PointPlusAccumulatedDistance to = points.get(low + 1);
            final double segment = to.getAccumulatedDistance() - from.getAccumulatedDistance();
            // Zero-length steps, such as a move, keep the point without interpolating.
            if (segment > 0) {
                final double t = (distance - from.getAccumulatedDistance()) / segment;
                result.x += t * (to.getPointOnPath().x - result.x);
                result.y += t * (to.getPointOnPath().y - result.y);
            }
        }
    }

    public double getOutlineLength() {
        return points.isEmpty() ? 0.0 : points.get(points.size() - 1).getAccumulatedDistance();
    }
}
