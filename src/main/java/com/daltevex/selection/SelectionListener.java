package com.daltevex.selection;

import java.util.EventListener;

/**
 * Callback run after the set of selected elements of a {@link Selection} changed.
 */
public interface SelectionListener<E> extends EventListener {

    /**
     * Called after the change, so the source already reports the new state.
     */
    void selectionChanged(SelectionEvent<E> event);
}
