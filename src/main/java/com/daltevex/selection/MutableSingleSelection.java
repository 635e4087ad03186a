package com.daltevex.selection;

/**
 * Writable single-value selection; listeners fire only when the value changes.
 */
public interface MutableSingleSelection<E> extends SingleSelection<E> {

    /**
     * Selects a value.
     *
     * @param element the value, null to select nothing
     */
    void setSelected(E element);

    /**
     * Same as setSelected(null), so nothing fires when the value is already null.
     */
    void clearSelection();
}
