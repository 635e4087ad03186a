// Stands in for the commercial JIDE Desktop Application Framework class of the same name, with the
// members that TreeMap's code uses.
package com.jidesoft.app.framework.gui;

/**
 * Listener on a dialog shown for a {@link StandardDialogRequest}; its callbacks do nothing.
 */
public abstract class DialogAdapter {

    /**
     * Called once the dialog exists with its content, just before it becomes visible.
     */
    public void dialogShowing(DialogEvent event) {
    }
}
