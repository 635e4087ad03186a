package com.daltevex.colormap;

import java.util.EventObject;

/**
 * Change notice of a {@link ColorMap}.
 */
public class ColorMapEvent extends EventObject {

    /**
     * The source is the changed map, already in its new state.
     */
    public ColorMapEvent(ColorMap source) {
        super(source);
    }
}
