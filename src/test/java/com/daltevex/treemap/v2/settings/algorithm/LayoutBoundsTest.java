/*
 * Builds a model of six rows, each carrying a unit-square geometry in a 3 x 2 grid, grouped by
 * region and laid out into 400 x 300 with a chosen algorithm. It checks that every node stays
 * inside its parent and that the tag cloud's words do not overlap. It also checks that tag cloud
 * polygons intersect only where their outlines cross, that a diagram scales into a target
 * rectangle, and that the cartogram's region areas follow their sales.
 */
package com.daltevex.treemap.v2.settings.algorithm;

import com.daltevex.treemap.Algorithm;
import com.daltevex.treemap.TreeMapField;
import com.daltevex.treemap.v2.model.AbstractMTreeMapNode;
import com.daltevex.treemap.v2.model.DefaultMTreeMapModel;
import com.daltevex.treemap.v2.settings.algorithm.tagcloud.Orientation;
import com.daltevex.treemap.v2.settings.algorithm.tagcloud.Polygon2d;
import com.daltevex.treemap.v2.settings.algorithm.tagcloud.TagCloudDiagram;
import com.daltevex.treemap.v2.settings.algorithm.tagcloud.Word;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;

import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Six regions, a 3 x 2 grid of unit squares grouped in two rows, laid out into 400 x 300.
 */
class LayoutBoundsTest {

    /**
     * The sales total 120, with 60 in North (rows 0 to 2) and 60 in South (rows 3 to 5).
     */
    private static final double[] SALES = {30, 10, 20, 5, 15, 40};

    private static DefaultMTreeMapModel layout(Algorithm algorithm) {
        final GeometryFactory factory = new GeometryFactory();
        final Object[][] rows = new Object[SALES.length][];
        for (int i = 0; i < rows.length; i++) {
            // Row i becomes the square at column i % 3 and row i / 3; for example, row 4 spans x
            // 1..2 and y 1..2.
            rows[i] = new Object[]{"Word" + i, i < 3 ? "North" : "South", SALES[i], factory.toGeometry(new Envelope(i % 3, i % 3 + 1, i / 3, i / 3 + 1))};
        }
        final DefaultTableModel table = new DefaultTableModel(rows, new Object[]{"Name", "Region", "Sales", "Shape"}) {
            @Override
            public Class<?> getColumnClass(int column) {
                // DefaultTableModel reports Object for every column, so the classes are declared
                // here for the model to see a numeric and a geometry column.
                return new Class<?>[]{String.class, String.class, Double.class, Geometry.class}[column];
            }
        };
        final DefaultMTreeMapModel model = new DefaultMTreeMapModel(null, table, null);
        // Set on the default field settings so that every level of the tree uses this algorithm.
        model.getSettings().getDefaultFieldSettings().setAlgorithm(algorithm);
        model.getSettings().setGroupByTreeMapFields(new TreeMapField[]{model.getTreeMapField(1)});
        model.getSettings().setDimension(new Dimension(400, 300));
        model.waitForTreeMapReady();
        return model;
    }

    /**
     * Every node's shape lies within its parent's bounds; returns the leaves' shapes by row.
     */
    private static Shape[] checkInside(DefaultMTreeMapModel model) {
        final Shape[] leaves = new Shape[SALES.length];
        for (AbstractMTreeMapNode node : model.preorderEnumeration(model.getRoot())) {
            final Rectangle2D bounds = model.getShape(node).getBounds2D();
            // Preorder visits the root first, and the root is held to the full 400 x 300 area.
            final Rectangle2D parent = node == model.getRoot() ? new Rectangle2D.Double(0, 0, 400, 300)
                    : model.getShape(model.getParent(node)).getBounds2D();
            // Widened by 1e-6 on each side so that floating-point rounding at shared edges does
            // not fail the check.
            assertTrue(new Rectangle2D.Double(parent.getX() - 1e-6, parent.getY() - 1e-6, parent.getWidth() + 2e-6, parent.getHeight() + 2e-6).contains(bounds), node + " " + bounds + " in " + parent);
            if (model.isLeaf(node)) {
                // Indexed by table row so that each shape lines up with its SALES entry.
                leaves[node.getRow()] = model.getShape(node);
            }
        }
        return leaves;
    }

    /**
     * Shoelace area over the path, with curves flattened to within 1e-3.
     */
    private static double area(Shape shape) {
        double sum = 0, startX = 0, startY = 0, x = 0, y = 0;
        final double[] c = new double[6];
        for (PathIterator it = shape.getPathIterator(null, 1e-3); !it.isDone(); it.next()) {
            final int type = it.currentSegment(c);
            // A close segment is treated as an edge back to the start of the subpath.
            if (type == PathIterator.SEG_CLOSE) {
                c[0] = startX;
                c[1] = startY;
            } else if (type == PathIterator.SEG_MOVETO) {
                startX = x = c[0];
                startY = y = c[1];
                // A move starts a new subpath and adds no edge.
                continue;
            }
            sum += x * c[1] - c[0] * y;
            x = c[0];
            y = c[1];
        }
        // The absolute value makes the result independent of the winding direction.
        return Math.abs(sum / 2);
    }

    @Test
    void tagCloudPlacesWordsInsideTheirGroupsWithoutOverlap() {
        final Shape[] words = checkInside(layout(MAlgorithmFactory.TAG_CLOUD));
        for (int i = 0; i < words.length; i++) {
            for (int j = 0; j < i; j++) {
                final Area overlap = new Area(words[i]);
                overlap.intersect(new Area(words[j]));
                // The intersection of any two words must be empty.
                assertTrue(overlap.isEmpty(), i + "/" + j);
            }
        }
    }

    @Test
    void tagCloudPolygonsIntersectWhereTheirEdgesCross() {
        final Polygon2d triangle = polygon(0, 0, 10, 0, 0, 10);
        // the bounds overlap, the outlines stay apart
        assertFalse(triangle.intersects(polygon(10, 10, 10, 4, 4, 10)));
        // The point (2, 2) lies inside the first triangle, so the outlines cross.
        assertTrue(triangle.intersects(polygon(2, 2, 20, 2, 20, 20)));
    }

    private static Polygon2d polygon(double... coordinates) {
        // The polygon is sized to the point count and filled by index, two coordinates per point.
        final Polygon2d polygon = new Polygon2d(coordinates.length / 2);
        for (int i = 0; i < coordinates.length / 2; i++) {
            polygon.addPoint(i, coordinates[2 * i], coordinates[2 * i + 1]);
        }
        return polygon;
    }

    @Test
    void tagCloudDiagramScalesItsWordsIntoTheRectangle() {
        final TagCloudDiagram diagram = new TagCloudDiagram();
        // Each word is added at a position and fixed before the next one is added.
        diagram.add(new Word("North", 1, null, Orientation.Horizontal), 0, 0);
        diagram.fixNewWord();
        diagram.add(new Word("South", 1, null, Orientation.Vertical), 150, 40);
        diagram.fixNewWord();
        final Rectangle target = new Rectangle(10, 20, 200, 100);
        for (Shape word : diagram.getShapes(target).values()) {
            final Rectangle2D bounds = word.getBounds2D();
            // Every word must end inside the target (10, 20, 200, 100), allowing 0.001 of slack.
            assertTrue(new Rectangle2D.Double(9.999, 19.999, 200.002, 100.002).contains(bounds), bounds.toString());
        }
    }

    @Test
    void cartogramKeepsTheMapInsideAndGivesEachRegionTheAreaOfItsSales() {
        final Shape[] regions = checkInside(layout(MAlgorithmFactory.CARTOGRAM));
        double totalArea = 0, totalSales = 0;
        for (int i = 0; i < regions.length; i++) {
            totalArea += area(regions[i]);
            totalSales += SALES[i];
        }
        for (int i = 0; i < regions.length; i++) {
            // Each region's share of the area must be within 5% of its own share of sales; for
            // example, row 5 has 40 / 120 = 1/3, so the allowed error is about 0.017.
            assertEquals(SALES[i] / totalSales, area(regions[i]) / totalArea, 0.05 * SALES[i] / totalSales, "row " + i);
        }
    }
}
