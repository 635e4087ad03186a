// Stands in for the commercial JIDE Desktop Application Framework class of the same name, with the
// members that TreeMap's code uses.
package com.jidesoft.app.framework.gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Manages the application's top-level windows (one per document): creates each with its menu
 * bar and toolbars, runs the {@link WindowCustomizer}s on it, optionally maximizes it, and
 * disposes it (saving its docking layout).
 */
public class ApplicationWindowsUI {

    private final ApplicationUIManager uiManager;
    private final List<WindowCustomizer> customizers = new CopyOnWriteArrayList<>();
    private final List<DocumentWindow> windows = new CopyOnWriteArrayList<>();
    private boolean maximizeWindows;

    protected ApplicationWindowsUI(ApplicationUIManager uiManager) {
        this.uiManager = uiManager;
    }

    public void addWindowCustomizer(WindowCustomizer customizer) {
        customizers.add(customizer);
    }

    public ApplicationUIManager getApplicationUIManager() {
        return uiManager;
    }

    /**
     * The open application windows, oldest first.
     */
    public Container[] getWindows() {
        return windows.toArray(new Container[0]);
    }

    /**
     * Whether new windows open maximized.
     */
    public void setMaximizeWindows(boolean maximize) {
        this.maximizeWindows = maximize;
    }

    List<DocumentWindow> getDocumentWindows() {
        return windows;
    }

    DocumentWindow createWindow() {
        GUIApplication application = uiManager.getApplication();
        DocumentWindow window = new DocumentWindow(application, uiManager.isUseJideDockingFramework());
        window.setJMenuBar(uiManager.getMenuBarsUI().createMenuBar());
        Container toolBars = uiManager.getToolBarsUI().createToolBars();
        if (toolBars != null) {
            window.getContentPane().add(toolBars, BorderLayout.PAGE_START);
        }
        window.setSize(800, 600);
        window.setLocationByPlatform(true);
        if (maximizeWindows) {
            window.setExtendedState(Frame.MAXIMIZED_BOTH);
        }
        windows.add(window);
        for (WindowCustomizer customizer : customizers) {
            customizer.customizeWindow(this, window);
        }
        return window;
    }

    void disposeWindow(DocumentWindow window) {
        for (WindowCustomizer customizer : customizers) {
            customizer.disposingWindow(this, window);
        }
        if (window.getDockingManager() != null) {
            window.getDockingManager().saveLayoutData();
        }
        windows.remove(window);
        window.dispose();
    }
}
