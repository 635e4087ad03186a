package com.daltevex.hierarchy;

/**
 * Predicate over elements of type T.
 */
public interface Condition<T> {

    boolean accept(T element);
}
