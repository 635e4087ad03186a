/*
 * Holds a word together with its current outline and tests whether two outlines overlap by
 * intersecting their exact areas.
 */
package com.daltevex.treemap.v2.settings.algorithm.tagcloud;

import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

public class PlacedWordData {
    private GeneralPath shape;
    private final Word word;

    public PlacedWordData(GeneralPath shape, Rectangle2D hbb, Word word) {
        this.shape = shape;
        this.word = word;
    }

    public Rectangle2D getBounds() {
        return shape.getBounds2D();
    }

    /**
     * Builds two new Area objects on every call, so the cost grows with outline complexity. Any
     * non-empty shared area counts as overlap.
     */
    public boolean intersects(PlacedWordData other) {
        // Intersect the areas of both outlines
        Area shapeArea = new Area(shape);
        shapeArea.intersect(new Area(other.getTransformedShape()));
        return !shapeArea.isEmpty();
    }

    public GeneralPath getTransformedShape() {
        return shape;
    }

    public Word getWord() {
        return word;
    }

    /**
     * Replaces the outline that getBounds, intersects and getTransformedShape all read.
     */
    public void setTransformedShape(GeneralPath shape) {
        this.shape = shape;
    }
}
