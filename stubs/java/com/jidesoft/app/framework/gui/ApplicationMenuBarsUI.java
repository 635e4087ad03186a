// Stands in for the commercial JIDE Desktop Application Framework class of the same name, with the
// members that TreeMap's code uses.
package com.jidesoft.app.framework.gui;

import com.jidesoft.app.framework.ActionResourcesBinding;
import com.jidesoft.swing.JideMenu;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * Builds the menu bar of each application window from the standard actions of the application's
 * action map, arranged in named groups, then lets the {@link MenuBarCustomizer}s change the
 * standard menus and add their own before the Help menu. A menu left without items is dropped.
 * <ul>
 * <li>fileMenu: fileMenu.open (new, open, close), fileMenu.save (save, saveAs), fileMenu.print
 * (print), fileMenu.user, fileMenu.exit (exit)</li>
 * <li>editMenu: editMenu.clipboard (cut, copy, paste, delete), editMenu.select (selectAll),
 * editMenu.user, editMenu.preferences (preferences)</li>
 * <li>helpMenu: helpMenu.help (help), helpMenu.user, helpMenu.about (about)</li>
 * </ul>
 */
public class ApplicationMenuBarsUI {

    private final ApplicationUIManager uiManager;
    private final Map<JMenu, List<MenuGroup>> menuGroups = new WeakHashMap<>();
    private boolean showIcons = true;

    ApplicationMenuBarsUI(ApplicationUIManager uiManager) {
        this.uiManager = uiManager;
    }

    public GUIApplication getApplication() {
        return uiManager.getApplication();
    }

    /**
     * Whether menu items made by the framework show the icons of their actions.
     */
    public void setShowIcons(boolean showIcons) {
        this.showIcons = showIcons;
    }

    /**
     * The group of that name in the menu; a name the menu does not have yet gets a new, empty
     * group at the end of the menu.
     */
    public MenuGroup getMenuGroup(String groupName, JMenu menu) {
        List<MenuGroup> groups = menuGroups.computeIfAbsent(menu, m -> new ArrayList<>());
        for (MenuGroup group : groups) {
            if (group.getName().equals(groupName)) {
                return group;
            }
        }
        MenuGroup group = new MenuGroup(groupName, menu, groups, this);
        groups.add(group);
        return group;
    }

    /**
     * A menu item for the action, without its icon when icons are switched off.
     */
    public JMenuItem createMenuItem(Action action) {
        JMenuItem item = new JMenuItem(action);
        if (!showIcons) {
            item.setIcon(null);
        }
        return item;
    }

    JMenuBar createMenuBar() {
        GUIApplication application = getApplication();
        ActionResourcesBinding.bindActions(application, application.getActionMap());
        JMenuBar menuBar = new JMenuBar();
        addIfNotEmpty(menuBar, createStandardMenu("fileMenu", "File", KeyEvent.VK_F,
                new String[]{"fileMenu.open", "new", "open", "close"},
                new String[]{"fileMenu.save", "save", "saveAs"},
                new String[]{"fileMenu.print", "print"},
                new String[]{"fileMenu.user"},
                new String[]{"fileMenu.exit", "exit"}));
        addIfNotEmpty(menuBar, createStandardMenu("editMenu", "Edit", KeyEvent.VK_E,
                new String[]{"editMenu.clipboard", "cut", "copy", "paste", "delete"},
                new String[]{"editMenu.select", "selectAll"},
                new String[]{"editMenu.user"},
                new String[]{"editMenu.preferences", "preferences"}));
        for (MenuBarCustomizer customizer : application.getMenuBarCustomizers()) {
            JMenu[] menus = customizer.createApplicationMenus(this);
            if (menus != null) {
                for (JMenu menu : menus) {
                    addIfNotEmpty(menuBar, menu);
                }
            }
        }
        addIfNotEmpty(menuBar, createStandardMenu("helpMenu", "Help", KeyEvent.VK_H,
                new String[]{"helpMenu.help", "help"},
                new String[]{"helpMenu.user"},
                new String[]{"helpMenu.about", "about"}));
        return menuBar;
    }

    private JMenu createStandardMenu(String menuName, String label, int mnemonic, String[]... groups) {
        JMenu menu = uiManager.isUseJideActionFramework() ? new JideMenu(label) : new JMenu(label);
        menu.setName(menuName);
        menu.setMnemonic(mnemonic);
        ActionMap actionMap = getApplication().getActionMap();
        for (String[] group : groups) {
            MenuGroup menuGroup = getMenuGroup(group[0], menu);
            for (int i = 1; i < group.length; i++) {
                menuGroup.addMenuItem(actionMap.get(group[i]));
            }
        }
        for (MenuBarCustomizer customizer : getApplication().getMenuBarCustomizers()) {
            customizer.customizeStandardMenu(menuName, menu, this);
        }
        return menu;
    }

    private static void addIfNotEmpty(JMenuBar menuBar, JMenu menu) {
        if (menu != null && menu.getMenuComponentCount() > 0) {
            menuBar.add(menu);
        }
    }
}
