package com.daltevex.util;

/**
 * A test on one value.
 */
public interface Predicate<T> {

    /**
     * True when the value passes; how null is handled is left to the implementation.
     */
    boolean test(T value);
}
