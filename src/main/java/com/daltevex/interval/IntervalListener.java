package com.daltevex.interval;

import java.util.EventListener;

/**
 * Callback run after an {@link Interval}'s start, extent or bounds changed.
 */
public interface IntervalListener extends EventListener {

    /**
     * Called after the new values are stored, so reading the source gives the current state.
     */
    void intervalChanged(IntervalEvent event);
}
