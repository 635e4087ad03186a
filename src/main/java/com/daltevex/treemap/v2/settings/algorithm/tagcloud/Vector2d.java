/*
 * Tuple2d with a dot product; for example, (1, 2) dot (3, 4) is 11.
 */
package com.daltevex.treemap.v2.settings.algorithm.tagcloud;

public class Vector2d extends Tuple2d {
    public Vector2d() {
    }

    public Vector2d(double x, double y) {
        super(x, y);
    }

    public double dot(Vector2d other) {
        return x * other.x + y * other.y;
    }
}
