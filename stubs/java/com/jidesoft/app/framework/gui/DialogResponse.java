// Stands in for the commercial JIDE Desktop Application Framework class of the same name, with the
// members that TreeMap's code uses.
package com.jidesoft.app.framework.gui;

/**
 * The user's answer to a {@link DialogRequest}: whether the dialog was accepted (OK) or cancelled.
 */
public class DialogResponse {

    private final boolean accepted;

    public DialogResponse(boolean accepted) {
        this.accepted = accepted;
    }

    public boolean isAccepted() {
        return accepted;
    }
}
