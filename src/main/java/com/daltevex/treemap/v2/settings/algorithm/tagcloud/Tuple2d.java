/*
 * Mutable pair of doubles with in-place arithmetic. Every operation overwrites this tuple and
 * returns nothing, so callers reuse instances instead of allocating.
 */
package com.daltevex.treemap.v2.settings.algorithm.tagcloud;

public class Tuple2d {
    public double x, y;

    public Tuple2d() {
    }

    public Tuple2d(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public Tuple2d(Tuple2d point) {
        this.x = point.x;
        this.y = point.y;
    }

    public void set(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public void set(Tuple2d tuple) {
        this.x = tuple.x;
        this.y = tuple.y;
    }

    /**
     * This tuple may also be first or second, because each coordinate reads only its own
     * components before writing.
     */
    public void sub(Tuple2d first, Tuple2d second) {
        x = first.x - second.x;
        y = first.y - second.y;
    }

    public void sub(Tuple2d other) {
        x -= other.x;
        y -= other.y;
    }

    public void add(Tuple2d other) {
        x += other.x;
        y += other.y;
    }

    @Override
    public String toString() {
        return String.format("(%.3f, %.3f)", x, y);
    }

    public void scale(double scale) {
        x *= scale;
        y *= scale;
    }
}
