/*
 * Squarified layout that sorts the children largest first and fills a shrinking rectangle one
 * strip at a time. layout picks by shape: a wide rectangle gets a column on its left, a tall one a
 * row along its larger-y edge. Each step cuts that strip off r and returns the index where the
 * next strip starts. A strip keeps taking nodes while worstRatio does not rise. Node sizes are
 * treated as areas in the rectangle's units.
 */
package com.daltevex.treemap.v2.settings.algorithm;

import com.daltevex.treemap.AbstractAlgorithm;
import com.daltevex.treemap.MutableTreeMapNode;
import com.daltevex.treemap.TreeMapNode;
import com.daltevex.treemap.TreeMapWorker;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

class RandelhoferSquarifiedAlgorithm extends AbstractAlgorithm {

    @Override
    public boolean doLayout(final Shape shape, final MutableTreeMapNode parent, final MutableTreeMapNode[] children, final double factor, final TreeMapWorker worker) {
        Rectangle2D bounds = shape.getBounds2D();
        // A mutable copy, since the strip methods shrink it in place.
        Rectangle2D.Double r = new Rectangle2D.Double(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());

        ArrayList<MutableTreeMapNode> list = new ArrayList<MutableTreeMapNode>(Arrays.asList(children));
        Collections.sort(list, new Comparator<TreeMapNode>() {

            // With sign -1, a larger size compares as smaller, so the sort is descending.
            private int sign = -1;

            @Override
            public int compare(TreeMapNode first, TreeMapNode second) {
                double d = first.getSize() - second.getSize();
                return d < 0 ? -sign : (d > 0 ? sign : 0);
            }
        });

        layout(list, 0, r);

        return false;
    }

    private void layout(ArrayList<MutableTreeMapNode> list, int start, Rectangle2D.Double r) {
        while (start < list.size()) {
            if (r.width >= r.height) {
                start = layoutLeftColumn(list, start, r);
            } else {
                start = layoutTopRow(list, start, r);
            }
        }
    }

    /**
     * Fills left column of rectangle; returns index o first node not laid out yet;
     * rectangle is modified to remove the column.
     */
    private int layoutLeftColumn(ArrayList<MutableTreeMapNode> li, int start, Rectangle2D.Double r) {
        // Worked case: height 4 and two nodes of size 8. Alone, the first node is 2 wide by 4
        // high, ratio 2. Together, the column is 4 wide and each node is 4 by 2, still ratio 2, so
        // the tie lets the second node join.
        double worst0 = worstRatio(li, start, start, r.height);
        double sum = li.get(start).getSize();
        int i = start + 1;
        while (i < li.size()) {
            double worst1 = worstRatio(li, start, i, r.height);
            if (worst1 <= worst0) {
                worst0 = worst1;
                sum += li.get(i).getSize();
                i++;
            } else {
                break;
            }
        }

        double y = r.y;
        // Column width is the strip's total size over the height, so each node's height is its
        // size over that width.
        double width = sum / r.height;
        for (int j = start; j < i; j++) {
            MutableTreeMapNode tn = li.get(j);
            Rectangle2D.Double leaf = new Rectangle2D.Double();
            leaf.width = width;
            leaf.height = tn.getSize() / width;
            leaf.x = r.x;
            leaf.y = y;
            tn.setShape(leaf);
            y = y + leaf.height;
        }
        // adjust "r" to remove the computed column
        r.x += width;
        // Only x and width shrink; the next strip starts to the right of this column.
        r.width -= width;
        return i;
    }

    /**
     * Fills top row of rectangle; returns index of first node not laid out yet;
     * rectangle is modified to remove the row.
     */
    private int layoutTopRow(ArrayList<MutableTreeMapNode> li, int start, Rectangle2D.Double r) {

        // determine number of leaves in row
        double worst0 = worstRatio(li, start, start, r.width);
        double sum = li.get(start).getSize();
        int i = start + 1;
        while (i < li.size()) {
            // Same greedy rule as the column, measured against the rectangle's width.
            double worst1 = worstRatio(li, start, i, r.width);
            if (worst1 <= worst0) {
                worst0 = worst1;
                sum += li.get(i).getSize();
                i++;
            } else {
                break;
            }
        }

        // process the leaves of row
        double x = r.x;
        double height = sum / r.width;
        for (int j = start; j < i; j++) {
            MutableTreeMapNode tn = li.get(j);
            Rectangle2D.Double leaf = new Rectangle2D.Double();
            leaf.height = height;
            leaf.width = tn.getSize() / height;
            leaf.x = x;
            // The row sits at the larger-y edge of r, so shrinking height alone removes it and r.y
            // stays put.
            leaf.y = r.y + r.height - height;
            tn.setShape(leaf);
            x = x + leaf.width;
        }

        // adjust "r" to remove the computed row
        r.height -= height;
        return i;
    }

    private double worstRatio(ArrayList<MutableTreeMapNode> li, int start, int end, double width) {
        double sum = 0;
        double max = -Double.MAX_VALUE;
        double min = Double.MAX_VALUE;
        for (int i = start; i <= end; i++) {
            double s = li.get(i).getSize();
            sum += s;
            max = Math.max(max, s);
            min = Math.min(min, s);
        }
        // For a strip of length width, this is the worse of the largest node's ratio, w²·max/sum²,
        // and the smallest node's ratio, sum²/(w²·min). A zero size makes it infinite.
        return (Math.max(width * width * max / (sum * sum), sum * sum / (width * width * min)));
    }

    String getName() {
        return "Squarified (Randelshofer)";
    }

    @Override
    public String toString() {
        return getName();
    }
}
