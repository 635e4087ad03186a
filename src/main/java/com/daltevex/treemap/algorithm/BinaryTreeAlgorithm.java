package com.daltevex.treemap.algorithm;

import com.daltevex.treemap.MutableTreeMapNode;

import java.awt.geom.Rectangle2D;

/**
 * Balanced binary tree layout: the children, in order, are split where the two halves' sizes are
 * closest, the area is cut across its longer side in that ratio, and each half is laid out the same
 * way.
 */
public class BinaryTreeAlgorithm extends RectangleAlgorithm {

    @Override
    protected void layout(MutableTreeMapNode[] nodes, int start, int end, Rectangle2D area) {
        // A single node takes the whole area; no nodes means nothing to lay out.
        if (end - start == 1) {
            nodes[start].setShape(area);
        }
        if (end - start < 2) {
            return;
        }
        final double total = sizeSum(nodes, start, end);
        // Starting at start + 1 and stopping before end - 1 keeps both halves non-empty.
        int split = start + 1;
        double first = nodes[start].getSize();
        // The first half grows while taking the next node brings it closer to half the total.
        // Sizes 1, 1, 2 (total 4) split into {1, 1} and {2}.
        while (split < end - 1 && Math.abs(first + nodes[split].getSize() - total / 2) < Math.abs(first - total / 2)) {
            first += nodes[split].getSize();
            split++;
        }
        // With all sizes zero, the cut follows the node count, so no division by zero happens.
        final double fraction = total > 0 ? first / total : (split - start) / (double) (end - start);
        // The cut goes across the longer side; a square area is cut along its width.
        if (area.getWidth() >= area.getHeight()) {
            final double width = area.getWidth() * fraction;
            layout(nodes, start, split, new Rectangle2D.Double(area.getX(), area.getY(), width, area.getHeight()));
            layout(nodes, split, end, new Rectangle2D.Double(area.getX() + width, area.getY(), area.getWidth() - width, area.getHeight()));
        } else {
            final double height = area.getHeight() * fraction;
            layout(nodes, start, split, new Rectangle2D.Double(area.getX(), area.getY(), area.getWidth(), height));
            layout(nodes, split, end, new Rectangle2D.Double(area.getX(), area.getY() + height, area.getWidth(), area.getHeight() - height));
        }
    }

    @Override
    public String toString() {
        return "Binary Tree";
    }
}
