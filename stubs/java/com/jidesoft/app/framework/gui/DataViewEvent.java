// Stands in for the commercial JIDE Desktop Application Framework class of the same name, with the
// members that TreeMap's code uses.
package com.jidesoft.app.framework.gui;

import com.jidesoft.app.framework.DataView;

import java.awt.Container;
import java.util.EventObject;

/**
 * Event about a data view: the view, its application (the source) and the window holding it.
 */
public class DataViewEvent extends EventObject {

    private final DataView dataView;
    private final Container window;

    public DataViewEvent(GUIApplication application, DataView dataView, Container window) {
        super(application);
        this.dataView = dataView;
        this.window = window;
    }

    public DataView getDataView() {
        return dataView;
    }

    public GUIApplication getApplication() {
        return (GUIApplication) getSource();
    }

    public Container getWindow() {
        return window;
    }
}
