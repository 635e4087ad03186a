// Stands in for the commercial JIDE Desktop Application Framework class of the same name, with the
// members that TreeMap's code uses.
package com.jidesoft.app.framework.gui;

/**
 * Listener for the data views of a {@link GUIApplication}; its callbacks do nothing, subclasses
 * override the ones they need.
 */
public abstract class DataViewAdapter {

    /**
     * A view was created for a document and is about to be placed in its window.
     */
    public void dataViewOpening(DataViewEvent event) {
    }

    /**
     * The view became the focused view (its window was activated or it was just opened).
     */
    public void dataViewActivated(DataViewEvent event) {
    }

    /**
     * The view stopped being the focused view (another document was focused or it was closed).
     */
    public void dataViewDeactivated(DataViewEvent event) {
    }
}
