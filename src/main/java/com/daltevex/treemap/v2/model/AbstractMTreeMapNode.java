/*
 * Tree map node that computes, for any pair of fields used as X and Y axes, a minimum enclosing
 * circle and a convex hull around its children's positions, and caches each result per pair of
 * field indices. Leaf children contribute one point taken from their aggregate values. Non-leaf
 * children contribute the extreme points of their own cached circle, or for the hull every point
 * their subtree collects, so both computations recurse down the tree. addPoint links the
 * normalized points into a chain through Spoint.Insert, buildHull links the hull points through
 * chnext/chprev, and the results are mapped back to world coordinates.
 */
package com.daltevex.treemap.v2.model;

import com.daltevex.treemap.AbstractTreeMapNode;
import com.daltevex.treemap.TreeMapField;
import com.daltevex.util.collection.Pair;

import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Abstract TreeMap node
 *
 * @param <N> the type of the node
 */
public abstract class AbstractMTreeMapNode<N extends AbstractMTreeMapNode<N>> extends AbstractTreeMapNode<N> {

    /**
     * Minimum enclosing circle
     */
    private Map<Pair<Integer, Integer>, Ellipse2D> mecCache;

    /**
     * Convex hull
     */
    private Map<Pair<Integer, Integer>, GeneralPath> hullCache;


    AbstractMTreeMapNode(MTreeMapModel<N> model) {
        super(model);
    }

    @SuppressWarnings({"unchecked", "NullableProblems"})
    @Override
    public N getParent() {
        return (N) super.getParent();
    }


    /**
     * Compute a minimum enclosing circle, returned in world coordinates
     *
     * @param xDimension the X dimension
     * @param yDimension the Y dimension
     * @return a Ellipse2D circle
     */
    public Ellipse2D getMEC(TreeMapField xDimension, TreeMapField yDimension) {
        if (mecCache == null) {
            mecCache = new HashMap<Pair<Integer, Integer>, Ellipse2D>();
        }

        int xDimensionIndex = xDimension.getIndex();
        int yDimensionIndex = yDimension.getIndex();

        Pair<Integer, Integer> axis = Pair.create(xDimensionIndex, yDimensionIndex);
        // containsKey is used instead of a null check on get, so a null circle cached for an empty
        // or degenerate point set is also returned without being recomputed.
        if (mecCache.containsKey(axis)) {
            return mecCache.get(axis);
        }

        double radius = 0;
        Spoint center = null;

        final List<Spoint> points = collectMecPoints(xDimension, yDimension);
        buildHull(points);

        // A single point gives a circle of radius 0 at that point; an empty list leaves center
        // null, and a null circle is cached.
        if (points.size() == 1) {
            center = points.get(0);
        } else if (points.size() > 1) {
            Spoint first = points.get(0);
            Spoint start = first;
            // The search starts from the hull edge between the first point and its chnext
            // neighbour. With exactly two points that pair is the diameter; e.g. (0,0) and (2,0)
            // give center (1,0) and radius 1.
            Spoint opposite = first.chnext;

            Spoint opposites = null;
            if (points.size() == 2) {
                opposites = null;
            } else {

                // Each pass finds the hull point p that gives the smallest
                // Spoint.angleBetweenPoints(start, p, opposite); bAngleMin starts at 180, so a
                // point whose angle is 180 never qualifies and opposites can stay null.
                do {

                    opposites = null;
                    double bAngleMin = 180;
                    Spoint p = first;
                    do {

                        if (p != start && p != opposite) {
                            double bAngle = Spoint.angleBetweenPoints(start, p, opposite);

                            if (bAngle < bAngleMin) {
                                bAngleMin = bAngle;
                                opposites = p;
                            }

                        }

                        assert p != null;
                        p = p.chnext;
                    } while (p != first);


                    // Below 90, if the angle for (opposites, opposite, start) or for (opposite,
                    // start, opposites) exceeds 90, the matching end of the pair is replaced by
                    // opposites and the search repeats; otherwise the three points define the
                    // circle. At 90 or more, start and opposite alone are the diameter.
                    if (bAngleMin < 90) {
                        if (Spoint.angleBetweenPoints(opposites, opposite, start) > 90) {
                            opposite = opposites; // try another pair...
                            continue;
                        } else if (Spoint.angleBetweenPoints(opposite, start, opposites) > 90) {
                            start = opposites;
                            continue;
                        }
                    } else {
                        opposites = null;
                    }

                    break;

                } while (true);

            }

            if (opposites == null) {
                // the 2 points "start" and "opposite" define the enclosing circle
                assert opposite != null;
                assert start != null;
                center = start.add(opposite.subtract(start).scale(.5));
                radius = start.distance(center);

            } else {
                // minimal circle defined by 3 points "start", "opposite" and "opposites"
                Spoint radius_vec1 = opposites.subtract(start).scale(.5);
                assert opposite != null;
                Spoint radius_vec2 = opposite.subtract(start).scale(.5);

                // perpendicular vectors to find center
                Spoint perp1 = radius_vec1.normalLeft();
                Spoint perp2 = radius_vec2.normalLeft();

                assert start != null;
                // The center is where the perpendicular bisectors of the chords start–opposites
                // and start–opposite meet; if infiniteLineIntersection returns null, center stays
                // null and a null circle is cached.
                center = Spoint.infiniteLineIntersection(start.add(radius_vec1),
                        perp1, start.add(radius_vec2), perp2);
                if (center != null) {
                    radius = center.distance(start);
                }
            }


        }

        Ellipse2D circle = null;
        if (center != null) {
            // Each side of the normalized circle is converted through its own axis, so the world
            // shape can have different width and height.
            Number minX = normalizedToWorld(center.x - radius, xDimension);
            Number minY = normalizedToWorld(center.y - radius, yDimension);
            Number maxX = normalizedToWorld(center.x + radius, xDimension);
            Number maxY = normalizedToWorld(center.y + radius, yDimension);

            circle = new Ellipse2D.Double(minX.doubleValue(), minY.doubleValue(), maxX.doubleValue() - minX.doubleValue(), maxY.doubleValue() - minY.doubleValue());
        }

        mecCache.put(axis, circle);
        return circle;
    }


    /**
     * Compute a convex hull in world coordinates
     *
     * @param xDimension the X dimension
     * @param yDimension the Y dimension
     * @return a convex hull polygon
     */
    public GeneralPath getCH(TreeMapField xDimension, TreeMapField yDimension) {
        if (hullCache == null) {
            hullCache = new HashMap<Pair<Integer, Integer>, GeneralPath>();
        }

        int xDimensionIndex = xDimension.getIndex();
        int yDimensionIndex = yDimension.getIndex();

        Pair<Integer, Integer> axis = Pair.create(xDimensionIndex, yDimensionIndex);
        if (hullCache.containsKey(axis)) {
            return hullCache.get(axis);
        }


        // The hull covers every leaf point collected from the whole subtree, not just the
        // children's hulls.
        final List<Spoint> points = collectHullPoints(xDimension, yDimension);
        buildHull(points);

        // An empty point list gives an empty path, which is cached like any other result.
        GeneralPath hull = new GeneralPath();
        if (points.size() > 0) {
            Spoint first = points.get(0);
            Spoint currentP = first;

            Number x = normalizedToWorld(currentP.x, xDimension);
            Number y = normalizedToWorld(currentP.y, yDimension);

            hull.moveTo(x.doubleValue(), y.doubleValue());

            // The outline follows chprev links from the first point until it gets back to that
            // point or meets a null link; a single point, linked to itself, gives a path with only
            // its moveTo.
            while (currentP.chprev != null && currentP.chprev != first) {
                currentP = currentP.chprev;

                x = normalizedToWorld(currentP.x, xDimension);
                y = normalizedToWorld(currentP.y, yDimension);


                hull.lineTo(x.doubleValue(), y.doubleValue());
            }

            hull.closePath();
        }

        hullCache.put(axis, hull);
        return hull;
    }


    /**
     * Build hull.
     *
     * @param insertionOrderPoints points to build hull
     */
    void buildHull(List<Spoint> insertionOrderPoints) {
        // Only the list's size and first element are read; the points are then walked through next
        // links, which the loops take to run from left to right.
        if (insertionOrderPoints.size() < 1) return;

        final Spoint l = insertionOrderPoints.get(0);
        // One point is its own hull neighbour in both directions; two points form a two-element
        // cycle.
        if (insertionOrderPoints.size() == 1) {
            l.chprev = l;
            l.chnext = l;
            return;
        } else if (insertionOrderPoints.size() == 2) {
            l.chnext = l.next;
            l.chprev = l.next;
            l.next.chprev = l;
            l.next.chnext = l;
            return;
        }

        // lower convex hull
        int lHullSize = 2;

        Spoint c = l.next;
        c.chnext = null;
        c.chprev = l;
        l.chnext = c;
        l.chprev = null;

        Spoint point = l.next.next;

        // work our way through the other points from left to right
        while (point != null) {
            point.chprev = null;
            point.chnext = null;

            double o;
            do {
                // o is twice the signed area of the triangle formed by the last but one hull
                // point, the last hull point and the new point; e.g. (0,0), (1,1), (2,0) give -2
                // and (1,1) stays, while (0,0), (1,-1), (2,0) give 2 and (1,-1) is removed.
                o = c.chprev.x * (c.y - point.y)
                        + c.x * (point.y - c.chprev.y)
                        + point.x * (c.chprev.y - c.y);

                if (o > 0) {
                    // remove the last but one
                    c = c.chprev;
                    c.chnext.chprev = null;
                    c.chnext = null;
                    lHullSize--;
                }
            } while (o > 0 && lHullSize > 1);

            // insert new here
            point.chprev = c;
            c.chnext = point;

            c = point;
            lHullSize++;

            // next one
            point = point.next;
        }


        // upper convex hull

        lHullSize = 2;

        // upperLast is the first point, following next links from l, whose chnext is still null
        // after the lower pass; it is linked back to l and starts the upper chain.
        Spoint upperLast = l;
        while (upperLast.chnext != null) {
            upperLast = upperLast.next;
        }
        assert upperLast != l;
        c = upperLast;

        c.chnext = l;
        c.chprev = null;
        l.chprev = c;
        point = upperLast.next;

        // work our way through the other points from left to right
        while (point != null) {
            // Only points whose chnext is still null join the upper chain; points are dropped
            // while o is negative, the mirror of the lower pass, and links are built through
            // chnext toward l.
            if (point.chnext == null) {
                double o;
                do {
                    o = c.chnext.x * (c.y - point.y)
                            + c.x * (point.y - c.chnext.y)
                            + point.x * (c.chnext.y - c.y);

                    if (o < 0) {
                        // remove the last but one
                        c = c.chnext;
                        c.chprev.chnext = null;
                        c.chprev = null;
                        lHullSize--;
                    }
                } while (o < 0 && lHullSize > 1);

                // insert new here
                point.chnext = c;
                c.chprev = point;
                c = point;
                lHullSize++;
            }

            // next one
            point = point.next;
        }

    }


    /**
     * Collect points to calculate the minimum enclosing circle. The returned points are in normalized coordinates.
     *
     * @param xDimension the X dimension
     * @param yDimension the Y dimension
     * @return a list of points
     */
    private List<Spoint> collectMecPoints(TreeMapField xDimension, TreeMapField yDimension) {
        final List<Spoint> insertionOrderPoints = new ArrayList<Spoint>();

        Spoint point = null;
        // Leaf children add one point at their aggregate values; other children add the points at
        // the minimum and maximum X and Y of their own circle, converted from world back to
        // normalized coordinates.
        for (AbstractMTreeMapNode child : getChildren()) {
            if (child.isLeaf()) {
                final Number x = (Number) child.getAggregateValue(xDimension.getIndex());
                final Number y = (Number) child.getAggregateValue(yDimension.getIndex());
                point = addPoint(insertionOrderPoints, point, worldToNormalized(x, xDimension), worldToNormalized(y, yDimension));
            } else {
                // Calling getMEC on the child recurses down its subtree and fills the child's
                // cache; a child without a circle contributes nothing.
                final Ellipse2D mec = child.getMEC(xDimension, yDimension);
                if (mec != null) {
                    // the four extreme points of the child's circle
                    final Number minX = worldToNormalized(mec.getMinX(), xDimension);
                    final Number centerX = worldToNormalized(mec.getCenterX(), xDimension);
                    final Number maxX = worldToNormalized(mec.getMaxX(), xDimension);

                    final Number minY = worldToNormalized(mec.getMinY(), yDimension);
                    final Number centerY = worldToNormalized(mec.getCenterY(), yDimension);
                    final Number maxY = worldToNormalized(mec.getMaxY(), yDimension);

                    point = addPoint(insertionOrderPoints, point, minX, centerY);
                    point = addPoint(insertionOrderPoints, point, centerX, minY);
                    point = addPoint(insertionOrderPoints, point, centerX, maxY);
                    point = addPoint(insertionOrderPoints, point, maxX, centerY);
                }
            }
        }

        return insertionOrderPoints;
    }

    /**
     * Collect points to calculate the convex hull. The returned points are in normalized coordinates.
     *
     * @param xDimension the X dimension
     * @param yDimension the Y dimension
     * @return a list of points
     */
    List<Spoint> collectHullPoints(TreeMapField xDimension, TreeMapField yDimension) {
        final List<Spoint> insertionOrderPoints = new ArrayList<Spoint>();

        Spoint point = null;
        for (AbstractMTreeMapNode child : getChildren()) {
            if (child.isLeaf()) {
                final Number x = (Number) child.getAggregateValue(xDimension.getIndex());
                final Number y = (Number) child.getAggregateValue(yDimension.getIndex());
                point = addPoint(insertionOrderPoints, point, worldToNormalized(x, xDimension), worldToNormalized(y, yDimension));
            } else {
                // Non-leaf children pass up all the points they collected rather than a hull, so
                // every leaf of the subtree ends up in this list.
                final List<Spoint> childHull = child.collectHullPoints(xDimension, yDimension);
                for (Spoint p : childHull) {
                    point = addPoint(insertionOrderPoints, point, p.x, p.y);
                }
            }
        }

        return insertionOrderPoints;
    }


    private Spoint addPoint(List<Spoint> insertionOrderPoints, Spoint c, Number x, Number y) {
        // A point with a missing X or Y value is dropped, and the current anchor is kept.
        if (x == null || y == null) return c;

        Spoint p = new Spoint(x.doubleValue(), y.doubleValue());
        // The first point added becomes the anchor that later points are inserted relative to, and
        // every later call returns it unchanged.
        if (c == null) {
            insertionOrderPoints.add(0, p);
            return p;
        } else if (c.Insert(p)) {
            // A point that Insert placed with no prev link is the new head of the chain, so it
            // goes to index 0, where buildHull starts; other points are appended, and a point
            // Insert rejects is left out.
            if (p.prev == null) {
                insertionOrderPoints.add(0, p);
            } else {
                insertionOrderPoints.add(p);
            }
            return c;
        }
        return c;
    }
}
