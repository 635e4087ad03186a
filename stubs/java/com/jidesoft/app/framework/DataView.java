// Stands in for the commercial JIDE Desktop Application Framework class of the same name, with the
// members that TreeMap's code uses.
package com.jidesoft.app.framework;

/**
 * A view showing one {@link DataModel} in an application window. The application maps each view
 * to its model ({@code GUIApplication.getDataModel(DataView)}) and tracks the focused one.
 */
public interface DataView {
}
