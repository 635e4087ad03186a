package com.daltevex.treemap.algorithm;

import com.daltevex.treemap.AbstractAlgorithm;
import com.daltevex.treemap.MutableTreeMapNode;
import com.daltevex.treemap.TreeMapWorker;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;

/**
 * Base of the algorithms that cut a rectangle into rectangles, one per child, with areas
 * proportional to the sizes. A parent shape that is not a rectangle is cut by its bounds and each
 * child's rectangle is then trimmed to the shape.
 */
abstract class RectangleAlgorithm extends AbstractAlgorithm {

    public boolean doLayout(Shape shape, MutableTreeMapNode parent, MutableTreeMapNode[] children, double factor, TreeMapWorker worker) {
        final Rectangle2D bounds = shape.getBounds2D();
        // The children are laid out in a new rectangle with the shape's bounds, never in the
        // object the shape returned.
        layout(children, 0, children.length, new Rectangle2D.Double(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight()));
        // A rectangle's children already tile it exactly. Any other shape is cut by its bounds,
        // and each child is then trimmed to the outline, so a child lying wholly outside it gets
        // an empty area.
        if (!(shape instanceof Rectangle2D)) {
            final Area outline = new Area(shape);
            for (MutableTreeMapNode child : children) {
                final Area area = new Area(child.getShape());
                area.intersect(outline);
                child.setShape(area);
            }
        }
        // Nothing here can be cancelled, so this is always false.
        return false;
    }

    /**
     * Gives nodes[start] up to, but not including, nodes[end] rectangles that tile the area.
     */
    protected abstract void layout(MutableTreeMapNode[] nodes, int start, int end, Rectangle2D area);

    /**
     * Cuts the area into strips across its width (side by side) or its height (stacked), one per
     * node, in order.
     */
    static void slice(MutableTreeMapNode[] nodes, int start, int end, Rectangle2D area, boolean sideBySide) {
        // With a total of zero every strip gets an equal share instead.
        double total = 0;
        for (int i = start; i < end; i++) {
            total += nodes[i].getSize();
        }
        // Sizes 1 and 3 across a width of 8 give strips 2 and 6 wide.
        final double length = sideBySide ? area.getWidth() : area.getHeight();
        double offset = 0;
        for (int i = start; i < end; i++) {
            // The last strip ends exactly at the far edge.
            final double next = i == end - 1 ? length : offset + (total > 0 ? length * nodes[i].getSize() / total : length / (end - start));
            nodes[i].setShape(sideBySide
                    ? new Rectangle2D.Double(area.getX() + offset, area.getY(), next - offset, area.getHeight())
                    : new Rectangle2D.Double(area.getX(), area.getY() + offset, area.getWidth(), next - offset));
            offset = next;
        }
    }

    /**
     * Total size of nodes[start] up to, but not including, nodes[end]; 0 for an empty range.
     */
    static double sizeSum(MutableTreeMapNode[] nodes, int start, int end) {
        double sum = 0;
        for (int i = start; i < end; i++) {
            sum += nodes[i].getSize();
        }
        return sum;
    }
}
