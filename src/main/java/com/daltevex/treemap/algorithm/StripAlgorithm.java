/*
 * Lays the children out in horizontal strips, top to bottom, each spanning the full width. A strip
 * grows while adding the next child lowers its mean aspect ratio; it is then cut side by side with
 * slice, and the next strip starts below it.
 */
package com.daltevex.treemap.algorithm;

import com.daltevex.treemap.MutableTreeMapNode;

import java.awt.geom.Rectangle2D;

/**
 * Ordered strip layout (Bederson, Shneiderman, Wattenberg): the children, in order, fill
 * horizontal strips from the top; a strip takes the next child while that lowers the strip's
 * average aspect ratio.
 */
public class StripAlgorithm extends RectangleAlgorithm {

    @Override
    protected void layout(MutableTreeMapNode[] nodes, int start, int end, Rectangle2D area) {
        final double total = sizeSum(nodes, start, end);
        // A non-positive total gives no scale, so the children become stacked strips of equal
        // height.
        if (total <= 0) {
            slice(nodes, start, end, area, false);
            return;
        }
        final double scale = area.getWidth() * area.getHeight() / total;
        double y = area.getY();
        int i = start;
        while (i < end) {
            int stripEnd = i + 1;
            double stripSum = nodes[i].getSize();
            double average = averageAspect(nodes, i, stripEnd, stripSum, area.getWidth(), scale);
            while (stripEnd < end) {
                final double candidate = averageAspect(nodes, i, stripEnd + 1, stripSum + nodes[stripEnd].getSize(), area.getWidth(), scale);
                // A tie also ends the strip, so a strip only grows on a strict improvement.
                if (candidate >= average) {
                    break;
                }
                average = candidate;
                stripSum += nodes[stripEnd].getSize();
                stripEnd++;
            }
            // The last strip takes all the height that is left, so rounding cannot leave a gap at
            // the bottom.
            final double height = stripEnd == end ? area.getMaxY() - y : stripSum * scale / area.getWidth();
            slice(nodes, i, stripEnd, new Rectangle2D.Double(area.getX(), y, area.getWidth(), height), true);
            y += height;
            i = stripEnd;
        }
    }

    private static double averageAspect(MutableTreeMapNode[] nodes, int start, int end, double sum, double width, double scale) {
        // With width 100 and scale 1, one child of size 50 gives height 0.5 and aspect 200. Adding
        // a second child of size 50 gives height 1, two widths of 50, and an average of 50.
        final double height = sum * scale / width;
        double aspects = 0;
        for (int i = start; i < end; i++) {
            final double nodeWidth = width * nodes[i].getSize() / sum;
            aspects += Math.max(nodeWidth / height, height / nodeWidth);
        }
        return aspects / (end - start);
    }

    @Override
    public String toString() {
        return "Strip";
    }
}
