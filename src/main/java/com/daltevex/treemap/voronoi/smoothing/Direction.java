package com.daltevex.treemap.voronoi.smoothing;

/**
 * Unit grid step with its offsets in screen coordinates, where y grows downward.
 */
public enum Direction {
    /**
     * Declared clockwise from N as seen on screen; values() and ordinal() keep this order.
     */
    N(0, -1), E(1, 0), S(0, 1), W(-1, 0);

    public final int screenX;
    public final int screenY;

    Direction(int screenX, int screenY) {
        this.screenX = screenX;
        this.screenY = screenY;
    }
}
