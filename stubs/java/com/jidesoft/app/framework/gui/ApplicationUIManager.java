// Stands in for the commercial JIDE Desktop Application Framework class of the same name, with the
// members that TreeMap's code uses.
package com.jidesoft.app.framework.gui;

/**
 * The platform-specific UI of a {@link GUIApplication}: its windows, menu bars, toolbars and
 * dialogs, and whether windows use docking (each window is then a
 * {@link com.jidesoft.docking.DockableHolder} whose document sits in the docking workspace) and
 * the JIDE components for menus and toolbar buttons. The application picks the subclass for the
 * platform it runs on; change these switches before calling run.
 */
public abstract class ApplicationUIManager {

    private final GUIApplication application;
    private final ApplicationWindowsUI windowsUI;
    private final ApplicationMenuBarsUI menuBarsUI;
    private final ApplicationToolBarsUI toolBarsUI;
    private final ApplicationDialogsUI dialogsUI;
    private boolean useJideDockingFramework;
    private boolean useJideActionFramework;

    /**
     * @param useAWTFileDialogs whether file dialogs are native AWT dialogs at first
     */
    protected ApplicationUIManager(GUIApplication application, boolean useAWTFileDialogs) {
        this.application = application;
        this.windowsUI = createWindowsUI();
        this.menuBarsUI = new ApplicationMenuBarsUI(this);
        this.toolBarsUI = new ApplicationToolBarsUI(this);
        this.dialogsUI = new ApplicationDialogsUI(this, useAWTFileDialogs);
    }

    /**
     * The windows UI of this platform; called once, from the constructor.
     */
    protected ApplicationWindowsUI createWindowsUI() {
        return new ApplicationWindowsUI(this);
    }

    public GUIApplication getApplication() {
        return application;
    }

    public ApplicationDialogsUI getDialogsUI() {
        return dialogsUI;
    }

    public ApplicationWindowsUI getWindowsUI() {
        return windowsUI;
    }

    public ApplicationToolBarsUI getToolBarsUI() {
        return toolBarsUI;
    }

    public ApplicationMenuBarsUI getMenuBarsUI() {
        return menuBarsUI;
    }

    public void setUseJideDockingFramework(boolean use) {
        this.useJideDockingFramework = use;
    }

    public boolean isUseJideDockingFramework() {
        return useJideDockingFramework;
    }

    /**
     * Whether menus are JideMenus and toolbar buttons JideButtons.
     */
    public void setUseJideActionFramework(boolean use) {
        this.useJideActionFramework = use;
    }

    public boolean isUseJideActionFramework() {
        return useJideActionFramework;
    }
}
