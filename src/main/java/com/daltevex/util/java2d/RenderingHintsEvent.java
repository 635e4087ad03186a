package com.daltevex.util.java2d;

import java.util.EventObject;

/**
 * Event telling listeners that the hints of a {@link RenderingHintsModel} changed.
 */
public class RenderingHintsEvent extends EventObject {

    public RenderingHintsEvent(RenderingHintsModel source) {
        // Carries only the model; listeners read the new hints from it.
        super(source);
    }
}
