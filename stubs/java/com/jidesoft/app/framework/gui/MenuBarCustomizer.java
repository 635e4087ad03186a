// Stands in for the commercial JIDE Desktop Application Framework class of the same name, with the
// members that TreeMap's code uses.
package com.jidesoft.app.framework.gui;

import javax.swing.JMenu;

/**
 * Hook called while a window's menu bar is built.
 */
public interface MenuBarCustomizer {

    /**
     * Called for each standard menu ("fileMenu", "editMenu", "helpMenu") once the standard items
     * are in; use {@link ApplicationMenuBarsUI#getMenuGroup} to add items to its groups.
     */
    void customizeStandardMenu(String menuName, JMenu menu, ApplicationMenuBarsUI menuBarsUI);

    /**
     * The application's own menus, placed before the Help menu; null for none.
     */
    JMenu[] createApplicationMenus(ApplicationMenuBarsUI menuBarsUI);
}
