// Stands in for the commercial JIDE Desktop Application Framework class of the same name, with the
// members that TreeMap's code uses.
package com.jidesoft.app.framework.gui;

import java.awt.Container;

/**
 * Called for each application window when it is set up and when it is disposed.
 */
public interface WindowCustomizer {

    /**
     * Called when a window has been created with its menu bar and toolbars, before a document is
     * placed in it.
     */
    void customizeWindow(ApplicationWindowsUI windowsUI, Container window);

    /**
     * Called just before the window is disposed.
     */
    void disposingWindow(ApplicationWindowsUI windowsUI, Container window);
}
