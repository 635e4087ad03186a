package com.daltevex.treemap.voronoi;

import java.util.List;

/**
 * A closed contour on a grid, stored as the grid point it starts at and the unit steps
 * ({@link com.daltevex.treemap.voronoi.smoothing.Direction}) that walk around it.
 */
public class Path {

    private final int originX;
    private final int originY;
    private final List directions;

    public Path(int originX, int originY, List directions) {
        this.originX = originX;
        this.originY = originY;
        // The list is kept as given, not copied, so later changes to it change the path.
        this.directions = directions;
    }

    public int getOriginX() {
        return originX;
    }

    public int getOriginY() {
        return originY;
    }

    /**
     * Returns the steps, a list of Direction.
     */
    public List getDirections() {
        return directions;
    }
}
