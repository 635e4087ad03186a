package com.daltevex.selection.implementation;

import com.daltevex.selection.SingleSelection;

import java.util.EventObject;

/**
 * Change notice of a {@link SingleSelection}.
 */
public class SingleSelectionEvent<E> extends EventObject {

    /**
     * Only the new value is carried; the previous value is not available from this event.
     */
    private final E currentSelection;

    /**
     * @param model            the selection that changed
     * @param currentSelection the value after the change
     */
    public SingleSelectionEvent(SingleSelection<E> model, E currentSelection) {
        super(model);
        this.currentSelection = currentSelection;
    }

    /**
     * @return the value after the change, may be null
     */
    public E getCurrentSelection() {
        return currentSelection;
    }

    /**
     * @return the selection that changed
     */
    @SuppressWarnings("unchecked")
    public SingleSelection<E> getModel() {
        // This cast holds because the constructor accepts only a SingleSelection as the source.
        return (SingleSelection<E>) getSource();
    }
}
