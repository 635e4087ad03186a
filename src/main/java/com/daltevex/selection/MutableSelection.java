package com.daltevex.selection;

import java.util.Collection;

/**
 * Writable multi-element selection; each effective change fires a {@link SelectionEvent}.
 */
public interface MutableSelection<E> extends Selection<E> {

    /**
     * Selects exactly this element.
     *
     * @param element the element
     */
    void setSelected(E element);

    /**
     * Replaces the selection.
     *
     * @param elements the new selected elements
     */
    void setSelectedElements(Object[] elements);

    /**
     * Replaces the selection.
     *
     * @param elements the new selected elements
     */
    void setSelectedElements(Collection<? extends E> elements);

    /**
     * Deselects every element; like the other setters, it fires an event only when something was
     * selected.
     */
    void clearSelection();
}
