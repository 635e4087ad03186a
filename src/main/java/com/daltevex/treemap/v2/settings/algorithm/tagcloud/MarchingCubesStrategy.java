package com.daltevex.treemap.v2.settings.algorithm.tagcloud;

/**
 * A binary pixel mask for {@link MarchingSquares}: its size and whether a pixel belongs to the
 * region to trace.
 */
public interface MarchingCubesStrategy {
    int getWidth();

    int getHeight();

    /**
     * True when the pixel at column x, row y belongs to the region.
     */
    boolean pixelIsPart(int x, int y);
}
