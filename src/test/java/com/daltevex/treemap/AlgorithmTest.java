/*
 * Checks every treemap layout algorithm from AlgorithmFactory, plus one reached by reflection.
 * Each algorithm lays out twelve leaves of fixed sizes inside a parent shape. Each leaf's area
 * must be in proportion to its size, no two leaves may overlap and no leaf may reach outside the
 * parent. Areas are measured with the shoelace formula over flattened outlines, and overlap and
 * overflow with java.awt.geom.Area.
 */
package com.daltevex.treemap;

import org.junit.jupiter.api.Test;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.lang.reflect.Constructor;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.*;

class AlgorithmTest {

    /**
     * A minimal leaf that keeps whatever shape the algorithm assigns it.
     */
    private static final class Node implements MutableTreeMapNode {
        double size;
        Shape shape;

        Node(double size) { this.size = size; }

        public double getSize() { return size; }
        public Shape getShape() { return shape; }
        public boolean isLeaf() { return true; }
        public void setShape(Shape shape) { this.shape = shape; }
    }

    /**
     * Shoelace formula over the outline flattened to within 1e-3: sums x1·y2 − x2·y1 for each edge
     * and halves the absolute total. For a unit square (0,0), (1,0), (1,1), (0,1) the edge terms
     * are 0, 1, 1, 0, so the area is 2 / 2 = 1. Subpaths add with their signs, so a hole wound the
     * other way is subtracted.
     */
    private static double area(Shape shape) {
        double sum = 0, startX = 0, startY = 0, x = 0, y = 0;
        double[] c = new double[6];
        for (PathIterator it = shape.getPathIterator(null, 1e-3); !it.isDone(); it.next()) {
            int type = it.currentSegment(c);
            if (type == PathIterator.SEG_MOVETO) {
                startX = x = c[0];
                startY = y = c[1];
                continue;
            } else if (type == PathIterator.SEG_CLOSE) {
                c[0] = startX;
                c[1] = startY;
            }
            sum += x * c[1] - c[0] * y;
            x = c[0];
            y = c[1];
        }
        return Math.abs(sum / 2);
    }

    /**
     * Areas in proportion to the sizes (covering the parent, except circles), no overlap, nothing
     * outside the parent.
     */
    private static void check(Algorithm algorithm, Shape parent, double tolerance) {
        double[] sizes = {6, 1, 3, 9, 2, 4, 7, 5, 8, 2, 3, 12};
        Node[] nodes = new Node[sizes.length];
        for (int i = 0; i < sizes.length; i++) {
            nodes[i] = new Node(sizes[i]);
        }
        // A copy of the array is passed, so the algorithm may reorder it while nodes stays aligned
        // with sizes by index.
        assertFalse(algorithm.doLayout(parent, null, nodes.clone(), 1, null));
        double parentArea = area(parent);
        // Parent area per unit of size: a 300 × 200 parent and sizes summing to 62 give 60000 / 62
        // ≈ 967.7.
        double unit = parentArea / Arrays.stream(sizes).sum();
        // Circles do not cover the parent, so for CIRCULAR the ratio is taken from the first node,
        // and every other node is checked against that same ratio.
        double scale = algorithm == AlgorithmFactory.CIRCULAR ? area(nodes[0].shape) / sizes[0] / unit : 1;
        Area union = new Area();
        for (int i = 0; i < nodes.length; i++) {
            // The allowed error is relative to each leaf's own expected area.
            assertEquals(sizes[i] * unit * scale, area(nodes[i].shape), sizes[i] * unit * tolerance, algorithm + " " + i);
            for (int j = 0; j < i; j++) {
                Area overlap = new Area(nodes[i].shape);
                overlap.intersect(new Area(nodes[j].shape));
                // Shared edges may overlap by up to 1e-5 of the parent's area.
                assertEquals(0, area(overlap), parentArea * 1e-5, algorithm + " " + i + "/" + j);
            }
            union.add(new Area(nodes[i].shape));
        }
        // What remains after the parent is subtracted is the part of the leaves outside it.
        union.subtract(new Area(parent));
        assertEquals(0, area(union), parentArea * 1e-5, algorithm.toString());
    }

    @Test
    void originalSquarifiedTilesWideAndTallParents() throws Exception {
        // package-private in the settings' algorithm package, which offers it to no factory
        Constructor<?> constructor = Class.forName("com.daltevex.treemap.v2.settings.algorithm.OriginalSquarifiedAlgorithm").getDeclaredConstructor();
        constructor.setAccessible(true);
        Algorithm algorithm = (Algorithm) constructor.newInstance();
        // Both a wide parent and a tall parent, so the algorithm is tested along both axes.
        check(algorithm, new Rectangle2D.Double(10, 20, 300, 200), 1e-6);
        check(algorithm, new Rectangle2D.Double(10, 20, 200, 300), 1e-6);
    }

    @Test
    void everyLayoutTilesItsParentWithoutOverlapInProportionToSize() {
        for (Algorithm algorithm : AlgorithmFactory.getInstance().getAlgorithms()) {
            // Voronoi areas converge to 1%; circles are measured flattened
            check(algorithm, new Rectangle2D.Double(10, 20, 300, 200), algorithm == AlgorithmFactory.VORONOI ? 0.02 : algorithm == AlgorithmFactory.CIRCULAR ? 1e-3 : 1e-6);
        }
        // Voronoi alone is also tried in an ellipse, a parent that is not a rectangle.
        check(AlgorithmFactory.VORONOI, new Ellipse2D.Double(0, 0, 300, 200), 0.02);
    }
}
