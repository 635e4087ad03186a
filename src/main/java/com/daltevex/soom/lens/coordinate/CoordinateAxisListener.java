package com.daltevex.soom.lens.coordinate;

import java.util.EventListener;

/**
 * Notified when a {@link CoordinateAxisModel} maps world values to other screen positions: its
 * world range, screen size or inversion changed.
 */
public interface CoordinateAxisListener extends EventListener {
    /**
     * Called after the mapping changed; ask the source axis for the new mapping.
     */
    void rangeChanged(CoordinateAxisEvent event);
}
