/*
 * Traces the outline of the pixel region reported by a MarchingCubesStrategy and returns it as an
 * AWT polygon. The no-argument identifyPerimeter scans column by column for the first set pixel
 * and hands it to the two-argument version. That version walks the grid of 2x2 cells, choosing
 * each step from the cell's four-bit code, until it gets back to the start. The walk records only
 * directions, and run replays them from the origin to build the vertex list. Cell (x, y) covers
 * pixels x-1..x and y-1..y, so cell indices run from 0 to width and 0 to height.
 */
package com.daltevex.treemap.v2.settings.algorithm.tagcloud;

import com.daltevex.treemap.voronoi.Path;
import com.daltevex.treemap.voronoi.smoothing.Direction;

import java.awt.Polygon;
import java.util.ArrayList;
import java.util.List;

public class MarchingSquares {
    /**
     * Read from the strategy once, in the constructor; they bound both the cell grid and the pixel
     * lookups.
     */
    private final int width, height; //images dimensions
    private final MarchingCubesStrategy strategy;

    public MarchingSquares(MarchingCubesStrategy strategy) {
        this.strategy = strategy;
        this.width = strategy.getWidth();
        this.height = strategy.getHeight();
    }

    public Polygon run() {
        Path contour = identifyPerimeter();
        if(contour!= null) {
            Polygon polygon = new Polygon();
            int xPos = contour.getOriginX();
            int yPos = contour.getOriginY();
            polygon.addPoint(xPos, yPos);
            // Each direction's screen offset is added to the running position and one vertex is
            // added per step. The walk ends on the start cell, so the origin appears both first
            // and last.
            for(Direction direction: (List<Direction>) (List) contour.getDirections()) {
                xPos += direction.screenX;
                yPos += direction.screenY;
                polygon.addPoint(xPos, yPos);
            }
            return polygon;
        }

        return null;
    }


    /**
     * The start is clamped to the cell range 0..width and 0..height. A start cell that is entirely
     * inside or entirely outside the region (code 15 or 0) has no edge to follow, so it is
     * rejected.
     */
    public Path identifyPerimeter(int xPos, int yPos) {
        if(xPos < 0)
            xPos = 0;
        if(xPos > this.width)
            xPos = this.width;
        if(yPos < 0)
            yPos = 0;
        if(yPos > this.height)
            yPos = this.height;
        int cellCode = cellCode(xPos, yPos);
        if(cellCode == 0 || cellCode == 15)
            throw new IllegalArgumentException(String.format("Supplied initial coordinates (%d, %d) do not lie on a perimeter.", xPos, yPos));
        else {
            List<Direction> directions = new ArrayList<>();
            int startX = xPos;
            int startY = yPos;
            Direction lastDirection = null;
            Direction nextDirection;
            // A do-while is used because the first cell has to be processed even though the
            // position already equals the start.
            do {
                cellCode = cellCode(xPos, yPos);
                switch(cellCode) {
                    case 1:
                        nextDirection = Direction.N;
                        break;
                    case 2:
                        nextDirection = Direction.E;
                        break;
                    case 3:
                        nextDirection = Direction.E;
                        break;
                    case 4:
                        nextDirection = Direction.W;
                        break;
                    case 5:
                        nextDirection = Direction.N;
                        break;
                    case 6:
                        // Codes 6 and 9 are saddles with two diagonally opposite pixels set. The
                        // previous step decides the turn so the walk stays on one contour. For
                        // example, code 6 is bits 2 and 4, that is pixels (x, y-1) and (x-1, y);
                        // arriving northward turns west, otherwise east.
                        nextDirection = lastDirection == Direction.N ? Direction.W : Direction.E;
                        break;
                    case 7:
                        nextDirection = Direction.E;
                        break;
                    case 8:
                        nextDirection = Direction.S;
                        break;
                    case 9:
                        nextDirection = lastDirection == Direction.E ? Direction.N : Direction.S;
                        break;
                    case 10:
                        nextDirection = Direction.S;
                        break;
                    case 11:
                        nextDirection = Direction.S;
                        break;
                    case 12:
                        nextDirection = Direction.W;
                        break;
                    case 13:
                        nextDirection = Direction.N;
                        break;
                    case 14:
                        nextDirection = Direction.W;
                        break;
                    // Code 0 or 15 in the middle of a walk means the position is no longer on a
                    // boundary, so the walk stops with an exception.
                    default:
                        throw new IllegalStateException();
                }
                directions.add(nextDirection);
                xPos += nextDirection.screenX;
                yPos += nextDirection.screenY;
                lastDirection = nextDirection;
            } while (xPos != startX || yPos != startY);
            return new Path(startX, startY, directions);
        }
    }

    public Path identifyPerimeter() {
        // Columns are scanned outermost, so at the first hit every pixel in earlier columns and
        // above it in this column is unset. Its cell code is therefore exactly 8, and the walk
        // always begins by stepping south.
        for(int x = 0; x < width; x++) {
            for(int y = 0; y < height; y++) {
                if (strategy.pixelIsPart(x, y)) {
                    return identifyPerimeter(x, y);
                }
            }
        }
        return null;
    }

    private int cellCode(int x, int y) {
        int result = 0;
        // Bits: (x, y) = 1, (x+1, y) = 2, (x, y+1) = 4, (x+1, y+1) = 8

        if (pixelIsPartAt(x, y)) result |= 1;
        if (pixelIsPartAt(x+1, y)) result |= 2;
        if (pixelIsPartAt(x, y+1)) result |= 4;
        if (pixelIsPartAt(x+1, y+1)) result |= 8;
        return result;
    }

    /**
     * Pixel coordinates are shifted by one, and anything outside the image reads as unset. This
     * makes cells along the image border see empty neighbours, so regions that touch the edge
     * still get a closed contour.
     */
    private boolean pixelIsPartAt(int x, int y) {
        if(!(x > 0 && x <= width && y > 0 && y <= height))
            return false;
        return strategy.pixelIsPart(x - 1, y - 1);
    }


}
