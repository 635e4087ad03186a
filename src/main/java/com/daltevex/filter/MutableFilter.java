package com.daltevex.filter;

/**
 * Observable per-element filter. Each element can be marked filtered by several independent
 * sources; it is filtered while at least one source marks it.
 */
public interface MutableFilter<E> {

    /**
     * Marks are per source, so one source dropping its mark may leave this true.
     */
    boolean isFiltered(E element);

    /**
     * Sets or clears the mark of one source on one element.
     *
     * @param element  the element
     * @param filtered true to mark it filtered
     * @param source   the source of the mark
     */
    void setFiltered(E element, boolean filtered, Object source);

    /**
     * Drops every mark of a source.
     *
     * @param source the source
     */
    void clearFilter(Object source);

    /**
     * Listeners hear changes of whether an element is filtered, not every mark added or dropped.
     */
    void addFilterListener(FilterListener<E> listener);

    void removeFilterListener(FilterListener<E> listener);
}
