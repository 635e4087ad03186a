package com.daltevex.soom.lens.coordinate;

import java.util.EventObject;

/**
 * Change of the world-to-screen mapping of a {@link CoordinateAxisModel}, its source.
 */
public class CoordinateAxisEvent extends EventObject {
    /**
     * Listeners read the changed axis from getSource; the event carries no values.
     */
    public CoordinateAxisEvent(CoordinateAxisModel source) {
        super(source);
    }
}
