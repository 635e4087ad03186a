package com.daltevex.treemap;

/**
 * Transformation of the size values before layout (linear, logarithmic...); its toString is its
 * name in {@link ScaleFactory}.
 */
public interface Scale {

    /**
     * Maps a non-negative size value to the weight a leaf's area is proportional to.
     */
    double transform(double value);
}
