// Stands in for the commercial JIDE Desktop Application Framework class of the same name, with the
// members that TreeMap's code uses.
package com.jidesoft.app.framework.gui;

import java.awt.Container;

/**
 * Hook called while a window's toolbars are built (only when toolbars are used).
 */
public interface ToolBarCustomizer {

    /**
     * Names of the application's own toolbars, each filled by createApplicationToolBar; null for
     * none.
     */
    String[] getToolbarNames();

    /**
     * Called with the standard toolbar ("standardToolBar") once its buttons are in.
     */
    void customizeStandardToolBar(String toolBarName, Container toolBar, ApplicationToolBarsUI toolBarsUI);

    /**
     * Fills the empty toolbar of one of the names getToolbarNames returned.
     */
    void createApplicationToolBar(String toolBarName, Container toolBar, ApplicationToolBarsUI toolBarsUI);
}
