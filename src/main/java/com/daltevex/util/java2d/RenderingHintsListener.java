package com.daltevex.util.java2d;

import java.util.EventListener;

/**
 * Notified when the hints of a {@link RenderingHintsModel} change.
 */
public interface RenderingHintsListener extends EventListener {

    /**
     * Called on any hint change; the current hints are read from the event's source.
     */
    void renderingHintsChanged(RenderingHintsEvent event);
}
