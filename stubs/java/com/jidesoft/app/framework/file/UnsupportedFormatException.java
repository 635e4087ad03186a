// Stands in for the commercial JIDE Desktop Application Framework class of the same name, with the
// members that TreeMap's code uses.
package com.jidesoft.app.framework.file;

import java.io.IOException;

/**
 * Thrown when a {@link FileFormat} cannot read or write the given file or data, for instance when
 * writing through a read-only import format.
 */
public class UnsupportedFormatException extends IOException {

    public UnsupportedFormatException() {
    }

    public UnsupportedFormatException(String message) {
        super(message);
    }
}
