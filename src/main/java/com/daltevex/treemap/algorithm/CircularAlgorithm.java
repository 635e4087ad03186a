package com.daltevex.treemap.algorithm;

import com.daltevex.treemap.AbstractAlgorithm;
import com.daltevex.treemap.MutableTreeMapNode;
import com.daltevex.treemap.TreeMapWorker;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

/**
 * Circular treemap: each child is a circle whose area is proportional to its size. The circles are
 * packed without overlap by the front-chain method (Wang et al.): each new circle is put tangent to
 * the two neighbouring circles of the front chain closest to the centre, dropping chain circles it
 * would overlap. The packing is then scaled to fit the largest circle inside the parent's bounds.
 */
public class CircularAlgorithm extends AbstractAlgorithm {

    public boolean doLayout(Shape shape, MutableTreeMapNode parent, MutableTreeMapNode[] children, double factor, TreeMapWorker worker) {
        final int n = children.length;
        final double[] x = new double[n];
        final double[] y = new double[n];
        final double[] r = new double[n];
        for (int i = 0; i < n; i++) {
            // The radius is the square root of the size, so areas follow sizes: sizes 4 and 16
            // give radii 2 and 4. Negative sizes count as 0.
            r[i] = Math.sqrt(Math.max(0, children[i].getSize()));
        }
        pack(x, y, r);

        // enclosing circle: around the centre of the packing's bounds
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (int i = 0; i < n; i++) {
            minX = Math.min(minX, x[i] - r[i]);
            minY = Math.min(minY, y[i] - r[i]);
            maxX = Math.max(maxX, x[i] + r[i]);
            maxY = Math.max(maxY, y[i] + r[i]);
        }
        // The enclosing circle is centered on the middle of the packing's bounding box, and its
        // radius reaches the farthest circle edge from there.
        final double centerX = (minX + maxX) / 2;
        final double centerY = (minY + maxY) / 2;
        double radius = 0;
        for (int i = 0; i < n; i++) {
            radius = Math.max(radius, Math.hypot(x[i] - centerX, y[i] - centerY) + r[i]);
        }

        final Rectangle2D bounds = shape.getBounds2D();
        // Scaled so the enclosing circle's diameter is the shorter side of the bounds: bounds of
        // 200 by 100 and a radius of 10 give a scale of 5. If every radius is 0, the scale is 0
        // and all circles shrink to the center point.
        final double scale = radius > 0 ? Math.min(bounds.getWidth(), bounds.getHeight()) / 2 / radius : 0;
        for (int i = 0; i < n; i++) {
            final double cx = bounds.getCenterX() + (x[i] - centerX) * scale;
            final double cy = bounds.getCenterY() + (y[i] - centerY) * scale;
            final double cr = r[i] * scale;
            children[i].setShape(new Ellipse2D.Double(cx - cr, cy - cr, 2 * cr, 2 * cr));
        }
        return false;
    }

    /**
     * Places circles of the given radii, in order, so that none overlap.
     */
    static void pack(double[] x, double[] y, double[] r) {
        final int n = r.length;
        if (n == 0) {
            return;
        }
        // A single circle stays at the origin, since new double arrays start at zero.
        if (n == 1) {
            return;
        }
        // Two circles lie on the x axis, centers r[0] + r[1] apart, so they touch: radii 1 and 2
        // give centers -2 and 1.
        x[0] = -r[1];
        x[1] = r[0];
        if (n == 2) {
            return;
        }
        // The third circle is placed tangent to the first two, on the left of the direction from
        // circle 0 to circle 1.
        place(x, y, r, 1, 0, 2);

        // front chain as a circular doubly linked list of circle indexes
        final int[] next = new int[n];
        final int[] previous = new int[n];
        next[0] = 1;
        previous[1] = 0;
        next[1] = 2;
        previous[2] = 1;
        next[2] = 0;
        previous[0] = 2;
        int a = 0;
        int b = 1;

        for (int i = 3; i < n; i++) {
            place(x, y, r, a, b, i);
            // search the chain both ways from a and b for the nearest circle the new one overlaps
            int j = next[b];
            int k = previous[a];
            // Chain length is counted in radii, and each step searches the side that has covered
            // less, so the overlap nearest a or b is found first.
            double lengthJ = r[b];
            double lengthK = r[a];
            boolean overlap = false;
            do {
                if (lengthJ <= lengthK) {
                    // An overlap on b's side drops the chain circles between a and j by linking a
                    // straight to j.
                    if (intersects(x, y, r, j, i)) {
                        b = j;
                        next[a] = b;
                        previous[b] = a;
                        overlap = true;
                        break;
                    }
                    lengthJ += r[j];
                    j = next[j];
                } else {
                    if (intersects(x, y, r, k, i)) {
                        a = k;
                        next[a] = b;
                        previous[b] = a;
                        overlap = true;
                        break;
                    }
                    lengthK += r[k];
                    k = previous[k];
                }
            } while (j != next[k]);
            if (overlap) {
                // retry the same circle against the shortened chain
                i--;
                continue;
            }

            // Without an overlap, circle i is linked into the chain between a and b.
            previous[i] = a;
            next[i] = b;
            next[a] = i;
            previous[b] = i;
            b = i;

            // the chain pair closest to the origin becomes (a, next[a])
            a = i;
            // Each chain pair is scored, and the pair nearest the origin is where the next circle
            // goes, which keeps the packing compact.
            double best = score(x, y, r, a, next[a]);
            for (int c = next[i]; c != i; c = next[c]) {
                final double candidate = score(x, y, r, c, next[c]);
                if (candidate < best) {
                    a = c;
                    best = candidate;
                }
            }
            b = next[a];
        }
    }

    /**
     * Puts circle c tangent to circles a and b, on the left of the direction from a to b.
     */
    private static void place(double[] x, double[] y, double[] r, int b, int a, int c) {
        final double dx = x[b] - x[a];
        final double dy = y[b] - y[a];
        final double d2 = dx * dx + dy * dy;
        // Coinciding centers would divide by zero below, so c is put to the right of a instead.
        if (d2 == 0) {
            x[c] = x[a] + r[c];
            y[c] = y[a];
            return;
        }
        // a2 and b2 are the squared distances c's center must have from a and b. along is where
        // the foot of c's center falls on the line between them, as a fraction of their distance;
        // across is the sideways offset, in the same unit. With three radii of 1 and d = 2: along
        // = 0.5 and across ≈ 0.866, an equilateral triangle of side 2.
        final double a2 = (r[a] + r[c]) * (r[a] + r[c]);
        final double b2 = (r[b] + r[c]) * (r[b] + r[c]);
        if (a2 > b2) {
            final double along = (d2 + b2 - a2) / (2 * d2);
            // The clamp stops tiny negative values from rounding from turning into NaN.
            final double across = Math.sqrt(Math.max(0, b2 / d2 - along * along));
            x[c] = x[b] - along * dx - across * dy;
            y[c] = y[b] - along * dy + across * dx;
        } else {
            final double along = (d2 + a2 - b2) / (2 * d2);
            final double across = Math.sqrt(Math.max(0, a2 / d2 - along * along));
            x[c] = x[a] + along * dx - across * dy;
            y[c] = y[a] + along * dy + across * dx;
        }
    }

    private static boolean intersects(double[] x, double[] y, double[] r, int a, int b) {
        // The radius sum is shrunk by a millionth, so touching circles do not count as overlapping
        // because of rounding. Circles of radius 0 never overlap.
        final double overlap = r[a] + r[b] - 1e-6 * (r[a] + r[b]);
        final double dx = x[b] - x[a];
        final double dy = y[b] - y[a];
        return overlap > 0 && overlap * overlap > dx * dx + dy * dy;
    }

    /**
     * Squared distance from the origin of the point between two circles, weighted by their radii.
     */
    private static double score(double[] x, double[] y, double[] r, int a, int b) {
        final double sum = r[a] + r[b];
        // For touching circles this is their point of contact: the first center moved r[a] / (r[a]
        // + r[b]) of the way to the second.
        final double px = (x[a] * r[b] + x[b] * r[a]) / sum;
        final double py = (y[a] * r[b] + y[b] * r[a]) / sum;
        return px * px + py * py;
    }

    @Override
    public String toString() {
        return "Circular";
    }
}
