package com.daltevex.treemap.v2.settings.algorithm.tagcloud;

import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Quadtree of boxes around an outline: the root box holds the whole outline, and each level
 * splits a box into quarters, keeping those the outline's interior touches, down to the creation
 * depth. Every box is grown by the thickness, so words keep that margin between them. Two trees
 * intersect when two of their leaf boxes overlap.
 */
public class HierarchicalBoundingBoxes {
    /**
     * The root box at the current translation.
     */
    public Rectangle2D boundingBox;
    private final Box root;
    private double translateX, translateY;

    public HierarchicalBoundingBoxes(GeneralPath outline, int creationDepth, double initialThickness) {
        root = new Box(outline, outline.getBounds2D(), creationDepth, initialThickness);
        // A copy, so moving boundingBox never moves the tree's root box.
        boundingBox = (Rectangle2D) root.box.clone();
    }

    public boolean intersects(HierarchicalBoundingBoxes other) {
        // Only the offset between the two trees is used, so neither tree's boxes are ever moved.
        return intersects(root, other.root, other.translateX - translateX, other.translateY - translateY);
    }

    /**
     * Moves the boxes with the outline's location.
     */
    public void setTranslation(double x, double y) {
        translateX = x;
        translateY = y;
        boundingBox.setRect(root.box.getX() + x, root.box.getY() + y, root.box.getWidth(), root.box.getHeight());
    }

    /**
     * b is shifted by (dx, dy) relative to a. The larger of two inner boxes is split first.
     */
    private static boolean intersects(Box a, Box b, double dx, double dy) {
        // Boxes that only touch count as apart; the thickness margin is already inside each box.
        if (a.box.getMaxX() <= b.box.getMinX() + dx || b.box.getMaxX() + dx <= a.box.getMinX()
                || a.box.getMaxY() <= b.box.getMinY() + dy || b.box.getMaxY() + dy <= a.box.getMinY()) {
            return false;
        }
        // Two overlapping leaves mean the outlines come within the margin of each other.
        if (a.children == null && b.children == null) {
            return true;
        }
        // A leaf cannot be split, so the other box is. An inner box whose quarters all missed the
        // outline has no children and ends in false.
        final boolean splitA = b.children == null
                || a.children != null && a.box.getWidth() * a.box.getHeight() >= b.box.getWidth() * b.box.getHeight();
        for (Box child : splitA ? a.children : b.children) {
            if (splitA ? intersects(child, b, dx, dy) : intersects(a, child, dx, dy)) {
                return true;
            }
        }
        return false;
    }

    private static final class Box {
        final Rectangle2D box;
        /**
         * Null for a leaf.
         */
        final List<Box> children;

        Box(GeneralPath outline, Rectangle2D cell, int depth, double thickness) {
            box = new Rectangle2D.Double(cell.getX() - thickness, cell.getY() - thickness,
                    cell.getWidth() + 2 * thickness, cell.getHeight() + 2 * thickness);
            // Depth 0 is a leaf, so a creation depth of d gives at most 4^d leaves.
            if (depth == 0) {
                children = null;
                return;
            }
            children = new ArrayList<>(4);
            final double w = cell.getWidth() / 2;
            final double h = cell.getHeight() / 2;
            for (int i = 0; i < 4; i++) {
                // i % 2 picks the quarter's column and i / 2 its row. Quarters are cut from the
                // cell without the thickness, so the margin is never added twice.
                final Rectangle2D quarter = new Rectangle2D.Double(cell.getX() + (i % 2) * w, cell.getY() + (i / 2) * h, w, h);
                if (outline.intersects(quarter)) {
                    children.add(new Box(outline, quarter, depth - 1, thickness));
                }
            }
        }
    }
}
