package com.daltevex.treemap.voronoi;

import com.daltevex.treemap.AbstractAlgorithm;
import com.daltevex.treemap.MutableTreeMapNode;
import com.daltevex.treemap.TreeMapWorker;

import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Voronoi treemap (Balzer, Deussen; Nocaj, Brandes): each child is the cell of a site in a power
 * diagram clipped to the parent's polygon, so the cells tile the parent. Sites start spread at
 * random (with a fixed seed, so layouts repeat) with equal weights. Each round either moves every
 * site to the centroid of its cell (every fifth of the first hundred rounds, which makes cells
 * rounder) or corrects every weight by a damped Newton step: the derivative of a cell's area by its
 * weight is the sum over its edges of edge length / (2 * distance to the neighbouring site). An
 * empty cell gets the least weight that puts its site back in its own cell. The rounds stop when
 * every cell's area is within 1% of its share of the parent's area, or after 1000 rounds. Curved
 * parent shapes are flattened to polygons.
 */
public class VoronoiAlgorithm extends AbstractAlgorithm {

    private static final int MAXIMUM_ROUNDS = 1000;
    private static final double MAXIMUM_ERROR = 0.01;
    private static final int CENTROID_ROUNDS = 100;
    private static final int CENTROID_EVERY = 5;
    private static final double DAMPING = 0.5;

    /**
     * Label of polygon edges that lie on the parent's outline.
     */
    private static final int OUTLINE = -1;

    /**
     * One child takes the whole shape. With no children, or an outline of fewer than three
     * vertices, nothing is laid out. Returns true only when cancelled.
     */
    public boolean doLayout(Shape shape, MutableTreeMapNode parent, MutableTreeMapNode[] children, double factor, TreeMapWorker worker) {
        final int n = children.length;
        final List<double[]> polygon = toPolygon(shape);
        if (n == 1) {
            children[0].setShape(shape);
        }
        if (n < 2 || polygon.size() < 3) {
            return false;
        }
        final double totalArea = area(polygon);
        double totalSize = 0;
        for (MutableTreeMapNode child : children) {
            totalSize += child.getSize();
        }
        final double[] target = new double[n];
        for (int i = 0; i < n; i++) {
            // Each child's share of the area: an area of 1200 with sizes 1, 2 and 3 gives 200, 400
            // and 600.
            target[i] = totalArea * children[i].getSize() / totalSize;
        }

        final double[][] sites = initialSites(polygon, n);
        // All weights start at zero, so the first diagram is a plain Voronoi diagram.
        final double[] weights = new double[n];
        List<List<double[]>> cells = powerDiagram(polygon, sites, weights);
        for (int round = 0; round < MAXIMUM_ROUNDS; round++) {
            // On cancel the children keep the shapes they had.
            if (worker != null && worker.isCancelled()) {
                return true;
            }
            double error = 0;
            for (int i = 0; i < n; i++) {
                // The error is relative to each child's share; an empty cell counts as 100%.
                error = Math.max(error, Math.abs(area(cells.get(i)) - target[i]) / target[i]);
            }
            if (error < MAXIMUM_ERROR) {
                break;
            }
            // Rounds 0, 5, ..., 95 give twenty centroid moves, the first before any weight is
            // changed.
            if (round < CENTROID_ROUNDS && round % CENTROID_EVERY == 0) {
                for (int i = 0; i < n; i++) {
                    // An empty cell has no centroid, so its site stays where it is.
                    if (!cells.get(i).isEmpty()) {
                        sites[i] = centroid(cells.get(i));
                    }
                }
            } else {
                adaptWeights(cells, sites, weights, target);
            }
            cells = powerDiagram(polygon, sites, weights);
        }

        // After the last round the cells are used as they are, converged or not.
        for (int i = 0; i < n; i++) {
            children[i].setShape(toPath(cells.get(i)));
        }
        return false;
    }

    /**
     * All changes are worked out against the same cells and applied together, so no weight's step
     * sees another's.
     */
    private static void adaptWeights(List<List<double[]>> cells, double[][] sites, double[] weights, double[] target) {
        final double[] change = new double[sites.length];
        for (int i = 0; i < sites.length; i++) {
            final List<double[]> cell = cells.get(i);
            double derivative = 0;
            for (int k = 0; k < cell.size(); k++) {
                final double[] from = cell.get(k);
                final double[] to = cell.get((k + 1) % cell.size());
                // The vertex label names the site across this edge; edges on the outline add
                // nothing.
                final int j = (int) from[2];
                if (j != OUTLINE) {
                    derivative += Math.hypot(to[0] - from[0], to[1] - from[1]) / (2 * Math.hypot(sites[j][0] - sites[i][0], sites[j][1] - sites[i][1]));
                }
            }
            // Half a Newton step towards the target area. A non-empty cell bounded only by the
            // outline gets no change.
            if (derivative > 0) {
                change[i] = DAMPING * (target[i] - area(cell)) / derivative;
            } else if (cell.isEmpty()) {
                // w_i >= w_j - |p_i - p_j|^2 for every j puts p_i in its own cell
                double least = -Double.MAX_VALUE;
                for (int j = 0; j < sites.length; j++) {
                    if (j != i) {
                        final double dx = sites[j][0] - sites[i][0];
                        final double dy = sites[j][1] - sites[i][1];
                        least = Math.max(least, weights[j] - dx * dx - dy * dy);
                    }
                }
                // This only ever raises the weight.
                change[i] = Math.max(0, least - weights[i]);
            }
        }
        for (int i = 0; i < sites.length; i++) {
            weights[i] += change[i];
        }
    }

    /**
     * The cell of each site: the points x of the polygon with
     * |x - p_i|^2 - w_i &lt;= |x - p_j|^2 - w_j for every other site j. Each vertex carries, as
     * its third coordinate, the site whose bisector the edge starting there lies on, or OUTLINE.
     */
    static List<List<double[]>> powerDiagram(List<double[]> polygon, double[][] sites, double[] weights) {
        final List<List<double[]>> cells = new ArrayList<List<double[]>>(sites.length);
        for (int i = 0; i < sites.length; i++) {
            // The polygon itself is never changed, because clip always builds a new list.
            List<double[]> cell = polygon;
            // Clipping stops once the cell has two vertices or fewer.
            for (int j = 0; j < sites.length && cell.size() > 2; j++) {
                if (i != j) {
                    // 2 x.(p_j - p_i) <= |p_j|^2 - |p_i|^2 - w_j + w_i
                    final double a = 2 * (sites[j][0] - sites[i][0]);
                    final double b = 2 * (sites[j][1] - sites[i][1]);
                    final double c = sites[j][0] * sites[j][0] + sites[j][1] * sites[j][1] - sites[i][0] * sites[i][0] - sites[i][1] * sites[i][1] - weights[j] + weights[i];
                    cell = clip(cell, a, b, c, j);
                }
            }
            // A cell with fewer than three vertices becomes an empty list.
            cells.add(cell.size() > 2 ? cell : new ArrayList<double[]>());
        }
        return cells;
    }

    /**
     * Sutherland-Hodgman: the part of the polygon where a x + b y &lt;= c; edges along the line get
     * the label.
     */
    private static List<double[]> clip(List<double[]> polygon, double a, double b, double c, int label) {
        final List<double[]> result = new ArrayList<double[]>(polygon.size() + 1);
        for (int k = 0; k < polygon.size(); k++) {
            final double[] from = polygon.get(k);
            final double[] to = polygon.get((k + 1) % polygon.size());
            final double fromValue = a * from[0] + b * from[1] - c;
            final double toValue = a * to[0] + b * to[1] - c;
            // Vertices on the line (value 0) are kept.
            if (fromValue <= 0) {
                result.add(from);
            }
            // A crossing is added only when the sign strictly changes. An edge that enters exactly
            // at 0 adds none, because its end vertex is kept on its own.
            if (fromValue <= 0 && toValue > 0 || fromValue > 0 && toValue < 0) {
                // fromValue -2 and toValue 6 give t = 0.25.
                final double t = fromValue / (fromValue - toValue);
                // leaving: the edge from the crossing runs along the line; entering: along the old edge
                result.add(new double[]{from[0] + t * (to[0] - from[0]), from[1] + t * (to[1] - from[1]), fromValue <= 0 ? label : from[2]});
            }
        }
        return result;
    }

    /**
     * Points spread inside the polygon by a random generator seeded with the number of points.
     */
    private static double[][] initialSites(List<double[]> polygon, int n) {
        final Path2D path = toPath(polygon);
        final Rectangle2D bounds = path.getBounds2D();
        final double[] center = centroid(polygon);
        // Seeded with the count, so the same number of children always starts from the same sites.
        final Random random = new Random(n);
        final double[][] sites = new double[n][];
        for (int i = 0; i < n; i++) {
            // Up to 1000 random points in the bounds; the first one inside the outline is kept.
            for (int attempt = 0; attempt < 1000 && sites[i] == null; attempt++) {
                final double x = bounds.getX() + random.nextDouble() * bounds.getWidth();
                final double y = bounds.getY() + random.nextDouble() * bounds.getHeight();
                if (path.contains(x, y)) {
                    sites[i] = new double[]{x, y};
                }
            }
            if (sites[i] == null) {
                // The fallback is near the centroid, shifted right by i / n thousandths of the
                // width so the sites differ. Width 100 and n = 4 give offsets 0, 0.025, 0.05 and
                // 0.075.
                sites[i] = new double[]{center[0] + 1e-3 * i * bounds.getWidth() / n, center[1]};
            }
        }
        return sites;
    }

    /**
     * The vertices of the shape's first outline, curves flattened.
     */
    private static List<double[]> toPolygon(Shape shape) {
        final List<double[]> polygon = new ArrayList<double[]>();
        final double[] coordinates = new double[6];
        // Flattened to within 0.25; only the first subpath is read.
        for (PathIterator it = shape.getPathIterator(null, 0.25); !it.isDone(); it.next()) {
            final int type = it.currentSegment(coordinates);
            if (type == PathIterator.SEG_MOVETO && !polygon.isEmpty() || type == PathIterator.SEG_CLOSE) {
                break;
            }
            // Every outline vertex starts labelled OUTLINE.
            final double[] point = {coordinates[0], coordinates[1], OUTLINE};
            // Repeated points are dropped, and a last point equal to the first is removed below,
            // so no edge has zero length.
            if (polygon.isEmpty() || point[0] != polygon.get(polygon.size() - 1)[0] || point[1] != polygon.get(polygon.size() - 1)[1]) {
                polygon.add(point);
            }
        }
        if (polygon.size() > 1 && polygon.get(0)[0] == polygon.get(polygon.size() - 1)[0] && polygon.get(0)[1] == polygon.get(polygon.size() - 1)[1]) {
            polygon.remove(polygon.size() - 1);
        }
        return polygon;
    }

    private static Path2D toPath(List<double[]> polygon) {
        final Path2D.Double path = new Path2D.Double();
        for (int k = 0; k < polygon.size(); k++) {
            if (k == 0) {
                path.moveTo(polygon.get(k)[0], polygon.get(k)[1]);
            } else {
                path.lineTo(polygon.get(k)[0], polygon.get(k)[1]);
            }
        }
        // An empty polygon gives an empty path.
        if (!polygon.isEmpty()) {
            path.closePath();
        }
        return path;
    }

    /**
     * Area by the shoelace formula.
     */
    static double area(List<double[]> polygon) {
        double sum = 0;
        for (int k = 0; k < polygon.size(); k++) {
            final double[] from = polygon.get(k);
            final double[] to = polygon.get((k + 1) % polygon.size());
            sum += from[0] * to[1] - to[0] * from[1];
        }
        // The absolute value makes either vertex order work; fewer than three vertices give 0.
        return Math.abs(sum / 2);
    }

    private static double[] centroid(List<double[]> polygon) {
        double x = 0;
        double y = 0;
        double sum = 0;
        for (int k = 0; k < polygon.size(); k++) {
            final double[] from = polygon.get(k);
            final double[] to = polygon.get((k + 1) % polygon.size());
            final double cross = from[0] * to[1] - to[0] * from[1];
            sum += cross;
            x += (from[0] + to[0]) * cross;
            y += (from[1] + to[1]) * cross;
        }
        // With zero area the centroid falls back to the mean of the vertices.
        if (sum == 0) {
            double mx = 0;
            double my = 0;
            for (double[] point : polygon) {
                mx += point[0] / polygon.size();
                my += point[1] / polygon.size();
            }
            return new double[]{mx, my};
        }
        // The signs of sum and of the coordinates cancel, so either orientation gives the same
        // point.
        return new double[]{x / (3 * sum), y / (3 * sum)};
    }

    @Override
    public String toString() {
        return "Voronoi";
    }
}
