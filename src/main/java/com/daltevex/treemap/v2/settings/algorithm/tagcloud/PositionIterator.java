/*
 * Generates candidate word positions along the outline of a distribution shape, centred on the
 * origin. Each call moves a fraction of the way around the outline. After a full lap the size
 * grows by half the initial size, so later laps trace larger copies of the outline. Call
 * resetIterator for each word to restart from the smallest lap; doubleStepSize makes sampling
 * coarser until the next lap or reset.
 */
package com.daltevex.treemap.v2.settings.algorithm.tagcloud;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

public class PositionIterator {
    private final Rectangle2D shapeBounds;
    private final LinearizedPathIterator outlinePath;
    private final double aspectRatio;
    private final Vector2d translation = new Vector2d();
    private double scale;
    private double position = 0.0;
    private double stepSize;
    private Vector2d direction = new Vector2d();
    private int loopCount = 1;
    private double wordSize;
    private double halfWordSize;
    private double referenceSize;

    public PositionIterator(Shape distributionShape) {
        outlinePath = new LinearizedPathIterator(distributionShape);
        shapeBounds = distributionShape.getBounds2D();
        aspectRatio = shapeBounds.getWidth() / shapeBounds.getHeight();
        resetIterator(1.0);
    }

    /**
     * Writes into reuse instead of allocating. For example, after resetIterator(10) the laps use
     * word sizes 10, 15, 20 and so on, and position stays a fraction in [0, 1).
     */
    public void getNextPosition(Point2d reuse) {
        position += stepSize;
        if (position >= 1.0) {
            wordSize += halfWordSize;
            ++loopCount;
            position = 0.0;
            updateScaleAndTranslation();
            updateStepSize();
        }
        outlinePath.getPointOnPath(position, reuse);
        reuse.scale(scale);
        reuse.add(translation);
    }

    public void resetIterator(double absoluteSize) {
        halfWordSize = absoluteSize / 2.0;
        this.wordSize = absoluteSize;
        position = 0.0;
        loopCount = 1;
        this.referenceSize = absoluteSize;
        updateScaleAndTranslation();
        updateStepSize();
    }

    private void updateStepSize() {
        // percentage taken of whole shape is chosen such that step size is proportional to the word size, hopefully
        stepSize = 1.0 / (outlinePath.getOutlineLength() * scale / referenceSize);
    }

    private void updateScaleAndTranslation() {
        // Scale so that the width of the shape's bounding box matches the word size
        scale = wordSize / shapeBounds.getWidth();
        // Centres the scaled bounding box on the origin. The box is wordSize wide and
        // wordSize/aspectRatio tall, and its scaled top-left corner is subtracted out.
        translation.set(-(wordSize / 2.0) - shapeBounds.getX() * scale, -(wordSize / aspectRatio) / 2.0 - shapeBounds.getY() * scale);
    }

    public void doubleStepSize() {
        stepSize *= 2.0;
    }
}
