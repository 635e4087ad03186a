// Stands in for the commercial JIDE Desktop Application Framework class of the same name, with the
// members that TreeMap's code uses.
package com.jidesoft.app.framework.gui.plaf.windowsxp;

import com.jidesoft.app.framework.gui.ApplicationUIManager;
import com.jidesoft.app.framework.gui.ApplicationWindowsUI;
import com.jidesoft.status.StatusBar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;

import javax.swing.RootPaneContainer;

/**
 * Windows single-document windows UI: a status bar can be put at the bottom of a document window.
 */
public class WindowsXPSDIApplicationWindowsUI extends ApplicationWindowsUI {

    public WindowsXPSDIApplicationWindowsUI(ApplicationUIManager uiManager) {
        super(uiManager);
    }

    /**
     * Puts the status bar at the bottom of the window, replacing the one it had.
     */
    public void setStatusBar(Container window, StatusBar statusBar) {
        Container contentPane = ((RootPaneContainer) window).getContentPane();
        Component previous = ((BorderLayout) contentPane.getLayout()).getLayoutComponent(BorderLayout.PAGE_END);
        if (previous != null) {
            contentPane.remove(previous);
        }
        contentPane.add(statusBar, BorderLayout.PAGE_END);
        contentPane.revalidate();
    }
}
