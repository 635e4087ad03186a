package com.daltevex.application.treemap.v2;

import com.jidesoft.app.framework.gui.ApplicationToolBarsUI;
import com.jidesoft.app.framework.gui.ToolBarCustomizer;

import java.awt.Container;

/**
 * Toolbar customizer that adds no toolbars and leaves the standard one unchanged. It is kept so
 * the framework has a customizer to call.
 */
public class TreeMapToolBarCustomizer implements ToolBarCustomizer {

    public TreeMapToolBarCustomizer() {
    }

    /**
     * Return the name for all the application ToolBar created by default or created using customizeApplicationToolBar.
     *
     * @return names for all toolbars. null if there is no additional toolbar, but you can customize standard toolbar using customizeStandardToolBar method.
     */
    public String[] getToolbarNames() {
        // Null tells the framework there are no extra toolbars, so createApplicationToolBar is not
        // expected to be called for any name.
        return null;
    }

    /**
     * Called when the standard toolbar is created. Nothing is customized here.
     *
     * @param standardToolBarName The name of the standard toolbar.
     * @param flatToolBar      The standard toolbar.
     * @param toolBarsUI The ApplicationToolBarsUI
     */
    public void customizeStandardToolBar(String standardToolBarName, Container flatToolBar, ApplicationToolBarsUI toolBarsUI) {
    }

    /**
     * Called when an application toolbar must be created. For the name of the toolbar, you can use
     * getToolbarNames() to find the names of the all the ToolBars you will create.
     *
     * @param toolBarName     The name of the toolbar to customize.
     * @param flatToolBar       The actual toolbar you can put anything on it.
     * @param toolBarsUI ApplicationToolBarUI
     */
    public void createApplicationToolBar(String toolBarName, Container flatToolBar, ApplicationToolBarsUI toolBarsUI)
    {
    }
}
