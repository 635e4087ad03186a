package com.daltevex.transform;

/**
 * One-dimensional world-to-screen mapping along one axis.
 */
public interface OneDScreenTransform {

    /**
     * Unrounded screen coordinate of a world value; callers round as they need.
     */
    double worldToScreenPrecise(double world);
}
