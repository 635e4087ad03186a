/*
 * Squarified tree map layout. Children are split into rows, each grown while adding the next node
 * does not make its aspect ratio worse. Each row is laid across one side of the area, and the rest
 * is recursed on. layoutRow slices a rectangle in proportion to node sizes, and layoutRecursive
 * calls it for each finished row. Children are taken in the order given; sortDescending returns a
 * size-sorted copy, but the layout itself never reorders nodes.
 */
package com.daltevex.treemap.v2.settings.algorithm;

import com.daltevex.treemap.AbstractAlgorithm;
import com.daltevex.treemap.MutableTreeMapNode;
import com.daltevex.treemap.TreeMapNode;
import com.daltevex.treemap.TreeMapWorker;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

class OriginalSquarifiedAlgorithm extends AbstractAlgorithm {

    protected static final int VERTICAL = 0;
    protected static final int HORIZONTAL = 1;

    protected static final int ASCENDING = 0;
    protected static final int DESCENDING = 1;

    @Override
    public boolean doLayout(final Shape shape, final MutableTreeMapNode parent, final MutableTreeMapNode[] children, final double factor, final TreeMapWorker worker) {
        final Rectangle2D bounds = shape.getBounds2D();

        // The first step of layoutRecursive raises children.length - 1 to children.length, so
        // every child is laid out.
        layoutRecursive(children, 0, children.length - 1, bounds);
        return false;
    }

    /**
     * lengthN is an exclusive end and is raised to at least n.length, so each call runs to the end
     * of the array. Each fraction is a node's size over the sum for the range from offsetN.
     */
    void layoutRecursive(MutableTreeMapNode[] n, int offsetN, int lengthN, Rectangle2D area) {
        // Original squarified layout algorithm

        lengthN = Math.max(lengthN, n.length);

        if (offsetN >= lengthN) return;

        // A single remaining node fills the whole area.
        if (lengthN - offsetN < 2) {
            layoutRow(n, offsetN, lengthN, area, area.getWidth() >= area.getHeight() ? HORIZONTAL : VERTICAL, ASCENDING);
        } else {
            double x = area.getX();
            double y = area.getY();
            double width = area.getWidth();
            double height = area.getHeight();
            double sum = sum(n, offsetN, lengthN);

            // init
            int r = offsetN;
            // lenR stays at the first node's fraction, while lenRp1 grows as nodes join the row.
            // Both feed the aspect ratio test.
            double lenR = n[offsetN].getSize() / sum;
            double lenRp1 = lenR;

            // A tall area gets a full-width row along its top, and a wide one a full-height column
            // on its left. Example: height 100, width 50, sizes 2, 1 and 1. lenR is 0.5, and the
            // ratio is 1 alone and 2.25 with the next node. So the first node alone takes the 50
            // by 50 top, and the other two recurse into the 50 by 50 remainder.
            if (width < height) {
                // compute initial aspect ratio
                // for horizontal rect
                while (true) {
                    double actual = normalizedAspectRatio(height, width, lenR, lenRp1);
                    double c = n[r + 1].getSize() / sum;
                    double enhanced = normalizedAspectRatio(height, width, lenR, lenRp1 + c);

                    // if improving then try this in next round
                    // else let the last one stand
                    if (enhanced <= actual) {
                        r++;
                        lenRp1 += c;
                        if (r + 1 < lengthN) {
                            continue;
                        } else {
                            break;
                        }
                    }
                    break;
                }

                // new row, area
                Rectangle2D.Double rowArea = new Rectangle2D.Double(x, y, width, height * lenRp1);
                // Nodes offsetN through r form the row.
                layoutRow(n, offsetN, r + 1, rowArea, area.getWidth() >= area.getHeight() ? HORIZONTAL : VERTICAL, ASCENDING);

                // new subarea
                layoutRecursive(n, r + 1, lengthN, new Rectangle2D.Double(x, y + height * lenRp1, width, height * (1 - lenRp1)));
            }

            else {
                // compute initial aspect ratio
                // for vertical rect
                while (true) {
                    double actual = normalizedAspectRatio(width, height, lenR, lenRp1);
                    double c = n[r + 1].getSize() / sum;
                    double enhanced = normalizedAspectRatio(width, height, lenR, lenRp1 + c);

                    // if improving then try this in next round
                    // else let the last one stand
                    if (enhanced <= actual) {
                        r++;
                        lenRp1 += c;
                        if (r + 1 < lengthN) {
                            continue;
                        } else {
                            break;
                        }
                    }
                    break;
                }

                // new row, area
                Rectangle2D.Double rowArea = new Rectangle2D.Double(x, y, width * lenRp1, height);
                layoutRow(n, offsetN, r + 1, rowArea, area.getWidth() >= area.getHeight() ? HORIZONTAL : VERTICAL, ASCENDING);

                // new subarea
                layoutRecursive(n, r + 1, lengthN, new Rectangle2D.Double(x + width * lenRp1, y, width * (1 - lenRp1), height));
            }
        }
    }

    /**
     * Equals longSide times factorR squared, over shortSide times factorRAll.
     */
    private double aspectRatio(double longSide, double shortSide, double factorRAll, double factorR) {
        return (longSide * factorR) / ((shortSide * factorRAll) / factorR);
    }

    private double normalizedAspectRatio(double longSide, double shortSide, double factorRAll, double factorR) {
        double ratio = aspectRatio(longSide, shortSide, factorRAll, factorR);
        // Ratios below 1 are inverted so that 0.5 and 2 rank as equally bad.
        if (ratio < 1) {
            return 1 / ratio;
        }
        return ratio;
    }

    /**
     * Bubble sort on a copy, largest size first; the input array keeps its order. Equal sizes are
     * never swapped, so their relative order is kept.
     */
    public TreeMapNode[] sortDescending(MutableTreeMapNode[] n) {
        TreeMapNode[] result = new TreeMapNode[n.length];
        System.arraycopy(n, 0, result, 0, n.length);

        boolean dirty = true;
        int size = result.length;
        while (dirty) {
            dirty = false;
            for (int i = 0; i < size - 1; i++) {
                if (result[i].getSize() < result[i + 1].getSize()) {
                    // swap
                    TreeMapNode temp = result[i];
                    result[i] = result[i + 1];
                    result[i + 1] = temp;
                    dirty = true;
                }
            }
        }
        return result;
    }

    /**
     * Slices the area along its longer side, giving each node its size over the range's sum.
     * Example: sizes 3 and 1 in an area 100 high and 50 wide. Ascending gives y offsets 0 and 75
     * with heights 75 and 25; DESCENDING gives offsets 25 and 0, filling from the far end.
     */
    void layoutRow(MutableTreeMapNode[] n, int offsetN, int lengthN, Rectangle2D area, int orientation, int direction) {

        // Here lengthN is clamped down to the array length, so an end past the array is cut back.
        lengthN = Math.min(n.length, lengthN);
        double sum = sum(n, offsetN, lengthN);
        double coord = 0;
        double len;

        // Stacking follows the row area's own shape: along y when it is taller than wide,
        // otherwise along x.
        boolean vertical = area.getWidth() < area.getHeight();
        for (int i = offsetN; i < lengthN; i++) {
            Rectangle2D.Double rect = new Rectangle2D.Double();
            len = n[i].getSize() / sum;
            if (vertical) {
                rect.x = area.getX();
                rect.width = area.getWidth();
                if (direction == ASCENDING) {
                    rect.y = area.getY() + area.getHeight() * coord;
                } else {
                    rect.y = area.getY() + area.getHeight() * (1 - coord - len);
                }
                rect.height = area.getHeight() * len;
            } else {
                rect.y = area.getY();
                rect.height = area.getHeight();
                if (direction == ASCENDING) {
                    rect.x = area.getX() + area.getWidth() * coord;
                } else {
                    rect.x = area.getX() + area.getWidth() * (1 - coord - len);
                }
                rect.width = area.getWidth() * len;
            }
            n[i].setShape(rect);
            coord += len;
        }
    }

    String getName() {
        return "Squarified (Original)";
    }

    @Override
    public String toString() {
        return getName();
    }
}
