package com.daltevex.selection;

import com.daltevex.selection.implementation.SingleSelectionEvent;

import java.util.EventListener;

/**
 * Callback run after the value of a {@link SingleSelection} changed.
 */
public interface SingleSelectionListener<E> extends EventListener {

    /**
     * The event carries only the new value, which may be null.
     */
    void selectionChanged(SingleSelectionEvent<E> event);
}
