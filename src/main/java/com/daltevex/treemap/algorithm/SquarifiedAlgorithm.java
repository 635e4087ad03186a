package com.daltevex.treemap.algorithm;

import com.daltevex.treemap.MutableTreeMapNode;

import java.awt.geom.Rectangle2D;

/**
 * Squarified layout (Bruls, Huizing, van Wijk): the children, in order, fill rows along the
 * shorter side of the remaining area; a row takes the next child while that does not make the
 * row's worst aspect ratio worse, then the row is cut off the area.
 */
public class SquarifiedAlgorithm extends RectangleAlgorithm {

    @Override
    protected void layout(MutableTreeMapNode[] nodes, int start, int end, Rectangle2D area) {
        final double total = sizeSum(nodes, start, end);
        // Without a positive total there is no area per unit of size, so plain strips are used.
        if (total <= 0) {
            slice(nodes, start, end, area, area.getWidth() >= area.getHeight());
            return;
        }
        // area per unit of size
        final double scale = area.getWidth() * area.getHeight() / total;
        final Rectangle2D.Double rest = new Rectangle2D.Double(area.getX(), area.getY(), area.getWidth(), area.getHeight());
        int i = start;
        while (i < end) {
            final double side = Math.min(rest.width, rest.height);
            int rowEnd = i + 1;
            double rowSum = nodes[i].getSize();
            double min = rowSum;
            double max = rowSum;
            double worst = worst(rowSum, min, max, side, scale);
            while (rowEnd < end) {
                final double size = nodes[rowEnd].getSize();
                final double candidate = worst(rowSum + size, Math.min(min, size), Math.max(max, size), side, scale);
                // A row stops only when the next child makes its worst ratio strictly larger; a
                // child that keeps the ratio equal still joins.
                if (candidate > worst) {
                    break;
                }
                worst = candidate;
                rowSum += size;
                min = Math.min(min, size);
                max = Math.max(max, size);
                rowEnd++;
            }
            // A wide rest gets a column at its left, stacked along its height, which is the
            // shorter side; a tall rest gets a row at its top.
            if (rest.width >= rest.height) {
                // At 250 per unit (100 by 50 over a total of 20), a rest 50 high and a row
                // totalling 4 give a column 20 wide. The last row takes all that is left, so
                // rounding leaves no gap.
                final double width = rowEnd == end ? rest.width : rowSum * scale / rest.height;
                slice(nodes, i, rowEnd, new Rectangle2D.Double(rest.x, rest.y, width, rest.height), false);
                rest.x += width;
                rest.width -= width;
            } else {
                final double height = rowEnd == end ? rest.height : rowSum * scale / rest.width;
                slice(nodes, i, rowEnd, new Rectangle2D.Double(rest.x, rest.y, rest.width, height), true);
                rest.y += height;
                rest.height -= height;
            }
            i = rowEnd;
        }
    }

    /**
     * The worst aspect ratio in a row of this total, smallest and largest size, laid along a side.
     */
    private static double worst(double sum, double min, double max, double side, double scale) {
        // With side 10, scale 1 and one child of size 25, the row is 2.5 by 10 and the result is
        // 4.
        final double rowArea = sum * scale;
        final double side2 = side * side;
        return Math.max(side2 * max * scale / (rowArea * rowArea), rowArea * rowArea / (side2 * min * scale));
    }

    @Override
    public String toString() {
        return "Squarified";
    }
}
