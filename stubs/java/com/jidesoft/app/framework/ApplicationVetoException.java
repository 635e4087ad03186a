// Stands in for the commercial JIDE Desktop Application Framework class of the same name, with the
// members that TreeMap's code uses.
package com.jidesoft.app.framework;

/**
 * Thrown by a lifecycle listener or a preferences pane to veto what is about to happen: the
 * application opening or closing, or a preferences dialog being accepted.
 */
public class ApplicationVetoException extends Exception {

    public ApplicationVetoException() {
    }

    public ApplicationVetoException(String message) {
        super(message);
    }
}
