package com.daltevex.data.typemap;

/**
 * Thrown when a text cannot be turned into a value of the requested type.
 */
public class InvalidValueException extends Exception {

    /**
     * Fixed serial version keeps the serialized form stable across recompiles of this class.
     */
    private static final long serialVersionUID = 1L;

    public InvalidValueException(String message) {
        super(message);
    }

    public InvalidValueException(String message, Throwable cause) {
        super(message, cause);
    }
}
