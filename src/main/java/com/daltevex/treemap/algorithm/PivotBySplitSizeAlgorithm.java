package com.daltevex.treemap.algorithm;

import com.daltevex.treemap.MutableTreeMapNode;

import java.awt.geom.Rectangle2D;

/**
 * Ordered pivot-by-split-size layout (Shneiderman, Wattenberg). The pivot is the child that splits
 * the others into the most equal halves. The children before it (L1) take a part of the area along
 * its longer side; next to it, the pivot and the children just after it (L2) share a strip, the
 * pivot beside them, with as many children in L2 as makes the pivot squarest; the remaining
 * children (L3) take the rest. L1, L2 and L3 are laid out the same way.
 */
public class PivotBySplitSizeAlgorithm extends RectangleAlgorithm {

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
        // With a total of zero, the ratios below would divide by zero, so the nodes are sliced
        // along the longer side instead.
        if (total <= 0) {
            slice(nodes, start, end, area, area.getWidth() >= area.getHeight());
            return;
        }

        int pivot = start;
        double before = 0;
        double bestDifference = Double.MAX_VALUE;
        double running = 0;
        // The pivot is the node where the sizes before and after it are closest; a strict
        // less-than keeps the first of equal candidates. Sizes 1, 2, 3, 1 give differences 6, 3,
        // 2, 6, so the pivot is the 3 with before = 3.
        for (int p = start; p < end; p++) {
            final double difference = Math.abs(running - (total - running - nodes[p].getSize()));
            if (difference < bestDifference) {
                bestDifference = difference;
                pivot = p;
                before = running;
            }
            running += nodes[p].getSize();
        }

        final boolean wide = area.getWidth() >= area.getHeight();
        final double length = wide ? area.getWidth() : area.getHeight();
        final double breadth = wide ? area.getHeight() : area.getWidth();
        // L1 gets the share of the length that its sizes have in the total.
        final double firstLength = length * before / total;
        final double restLength = length - firstLength;
        final double restSum = total - before;
        final double pivotSize = nodes[pivot].getSize();

        // L2 = nodes[pivot + 1, split): the split that makes the pivot's rectangle squarest
        int split = pivot + 1;
        double secondSum = 0;
        double bestAspect = Double.MAX_VALUE;
        double sum = 0;
        // q runs up to end, so L2 can range from empty, where the pivot fills the whole breadth,
        // to every node after the pivot. At each q, sum holds the sizes of nodes pivot + 1 to q -
        // 1.
        for (int q = pivot + 1; q <= end; q++) {
            final double stripLength = restLength * (pivotSize + sum) / restSum;
            final double pivotBreadth = breadth * pivotSize / (pivotSize + sum);
            final double aspect = Math.max(stripLength / pivotBreadth, pivotBreadth / stripLength);
            if (aspect < bestAspect) {
                bestAspect = aspect;
                split = q;
                secondSum = sum;
            }
            if (q < end) {
                sum += nodes[q].getSize();
            }
        }
        // These cases are set exactly, so rounding leaves no sliver for an empty L3 or an empty
        // L2.
        final double stripLength = split == end ? restLength : restLength * (pivotSize + secondSum) / restSum;
        final double pivotBreadth = split == pivot + 1 ? breadth : breadth * pivotSize / (pivotSize + secondSum);

        // L1 comes first along the length at full breadth. The pivot starts the strip, L2 fills
        // the breadth left beside it, and L3 takes the length after the strip.
        layout(nodes, start, pivot, part(area, wide, 0, firstLength, 0, breadth));
        nodes[pivot].setShape(part(area, wide, firstLength, stripLength, 0, pivotBreadth));
        layout(nodes, pivot + 1, split, part(area, wide, firstLength, stripLength, pivotBreadth, breadth - pivotBreadth));
        layout(nodes, split, end, part(area, wide, firstLength + stripLength, restLength - stripLength, 0, breadth));
    }

    /**
     * A rectangle of the area given along its longer side (offset and length) and across it.
     */
    private static Rectangle2D part(Rectangle2D area, boolean wide, double offset, double length, double across, double breadth) {
        // For a wide area, the offset and length run along x and the breadth along y; otherwise
        // the axes swap.
        return wide
                ? new Rectangle2D.Double(area.getX() + offset, area.getY() + across, length, breadth)
                : new Rectangle2D.Double(area.getX() + across, area.getY() + offset, breadth, length);
    }

    @Override
    public String toString() {
        return "Pivot by Split Size";
    }
}
