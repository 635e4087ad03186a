package com.daltevex.colormap;

import java.util.EventListener;

/**
 * Callback run after a {@link ColorMap} changed.
 */
public interface ColorMapListener extends EventListener {

    /**
     * Called on the thread that made the change, after the change is in place.
     */
    void colorMapChanged(ColorMapEvent event);
}
