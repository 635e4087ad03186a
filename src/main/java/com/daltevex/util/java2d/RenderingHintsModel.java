package com.daltevex.util.java2d;

import java.awt.RenderingHints;

/**
 * Shared, observable set of Java2D rendering hints (antialiasing, text antialiasing, fractional
 * metrics...) that all views paint with.
 */
public interface RenderingHintsModel {

    /**
     * Sets one hint; listeners are told when its value changes.
     */
    void setRenderingHint(RenderingHints.Key key, Object value);

    /**
     * @return a copy of the current hints
     */
    RenderingHints getRenderingHints();

    /**
     * Adds a listener that the model holds only weakly: the caller must keep a reference to it for
     * as long as it should hear of changes.
     */
    void addWeakRenderingHintsListener(RenderingHintsListener listener);
}
