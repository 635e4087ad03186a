// Stands in for the commercial JIDE Desktop Application Framework class of the same name, with the
// members that TreeMap's code uses.
package com.jidesoft.app.framework.gui;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A named section of a standard menu (such as "fileMenu.open" or "helpMenu.user"). The menu shows
 * its non-empty groups in order with a separator between two groups; changing a group updates the
 * menu. Indexes count the group's own items and separators and are clamped to the group's size.
 */
public class MenuGroup {

    private final String name;
    private final JMenu menu;
    private final List<MenuGroup> menuGroups;
    private final ApplicationMenuBarsUI menuBarsUI;
    private final List<Component> items = new ArrayList<>();

    MenuGroup(String name, JMenu menu, List<MenuGroup> menuGroups, ApplicationMenuBarsUI menuBarsUI) {
        this.name = name;
        this.menu = menu;
        this.menuGroups = menuGroups;
        this.menuBarsUI = menuBarsUI;
    }

    public String getName() {
        return name;
    }

    /**
     * Index in this group of the item made for the action, or -1 when it is not in the group.
     */
    public int getActionIndex(Action action) {
        for (int i = 0; i < items.size(); i++) {
            Component item = items.get(i);
            if (action != null && item instanceof AbstractButton && ((AbstractButton) item).getAction() == action) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Inserts a menu item for the action; a null action (one removed from the action map) adds
     * nothing.
     */
    public void insertMenuItem(Action action, int index) {
        if (action != null) {
            insert(menuBarsUI.createMenuItem(action), index);
        }
    }

    public void insertMenuItem(JMenuItem item, int index) {
        insert(item, index);
    }

    public void addMenuItem(Action action) {
        insertMenuItem(action, items.size());
    }

    public void insertSeparator(int index) {
        insert(new JPopupMenu.Separator(), index);
    }

    private void insert(Component item, int index) {
        items.add(Math.max(0, Math.min(index, items.size())), item);
        menu.removeAll();
        boolean first = true;
        for (MenuGroup group : menuGroups) {
            if (!group.items.isEmpty()) {
                if (!first) {
                    menu.addSeparator();
                }
                for (Component component : group.items) {
                    menu.add(component);
                }
                first = false;
            }
        }
    }
}
