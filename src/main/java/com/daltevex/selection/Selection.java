package com.daltevex.selection;

import java.util.Set;

/**
 * Read-only observable set of selected elements, iterable over the selection.
 */
public interface Selection<E> extends Iterable<E> {

    /**
     * @return true when at least one element is selected
     */
    boolean isActive();

    boolean isSelected(E element);

    /**
     * The size of getSelectedSet(); it is zero exactly when isActive() is false.
     */
    int getSelectedCount();

    /**
     * @return the selected elements in insertion order; not to be modified
     */
    Set<E> getSelectedSet();

    /**
     * The listener hears every later change of the selected elements.
     */
    void addSelectionListener(SelectionListener<E> listener);

    void removeSelectionListener(SelectionListener<E> listener);
}
