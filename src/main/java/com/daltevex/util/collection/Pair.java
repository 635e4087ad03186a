/*
 * Holds two values that compare and hash by content, so two pairs made by create from equal values
 * match as map keys; either value may be null.
 */
package com.daltevex.util.collection;

import java.util.Objects;

/**
 * Immutable pair of two values with value equality, usable as a map key.
 */
public final class Pair<A, B> {

    private final A first;

    private final B second;

    private Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public static <A, B> Pair<A, B> create(A first, B second) {
        return new Pair<A, B>(first, second);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Pair)) {
            return false;
        }
        // Any Pair matches here whatever its type arguments, and Objects.equals counts two nulls
        // as equal.
        final Pair<?, ?> other = (Pair<?, ?>) o;
        return Objects.equals(first, other.first) && Objects.equals(second, other.second);
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second);
    }
}
