package com.daltevex.data.typemap;

/**
 * Turns a text into a value of one type.
 *
 * @param <T> the type built
 */
public interface TypeBuilder<T> {

    /**
     * @throws InvalidValueException when the text is not a value of the type
     */
    T create(String text) throws InvalidValueException;
}
