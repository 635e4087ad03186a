package com.daltevex.palette;

import java.util.EventListener;

/**
 * Callback run after a {@link Palette}'s colours changed.
 */
public interface PaletteListener extends EventListener {

    /**
     * InterpolatedPalette calls this synchronously, inside setMode or setEntries.
     */
    void paletteChanged(PaletteEvent event);
}
