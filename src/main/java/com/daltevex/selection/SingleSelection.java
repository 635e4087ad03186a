package com.daltevex.selection;

/**
 * Read-only selection of at most one element.
 */
public interface SingleSelection<E> extends Selection<E> {

    /**
     * @return the selected element, null when nothing is selected
     */
    E getSelected();

    /**
     * In SimpleSingleSelection these listeners run before the plain SelectionListeners.
     */
    void addSingleSelectionListener(SingleSelectionListener<E> listener);

    void removeSingleSelectionListener(SingleSelectionListener<E> listener);
}
