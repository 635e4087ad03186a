// Stands in for the commercial JIDE Desktop Application Framework class of the same name, with the
// members that TreeMap's code uses.
package com.jidesoft.app.framework.gui;

import java.awt.Container;
import java.util.EventObject;

/**
 * Event about a dialog the application shows for a request (the source).
 */
public class DialogEvent extends EventObject {

    private final Container dialog;

    public DialogEvent(DialogRequest request, Container dialog) {
        super(request);
        this.dialog = dialog;
    }

    /**
     * The dialog window (a JDialog).
     */
    public Container getDialog() {
        return dialog;
    }
}
