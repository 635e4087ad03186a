package com.daltevex.palette;

import java.util.EventObject;

/**
 * Change notice of a {@link Palette}.
 */
public class PaletteEvent extends EventObject {

    /**
     * The source is the palette whose colours changed.
     */
    public PaletteEvent(Palette source) {
        super(source);
    }
}
