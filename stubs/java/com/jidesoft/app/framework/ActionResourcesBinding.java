// Stands in for the commercial JIDE Desktop Application Framework class of the same name, with the
// members that TreeMap's code uses.
package com.jidesoft.app.framework;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * Gives the actions of an application their labels, tooltips, accelerators and icons from a
 * {@link Resources}. For an action stored under {@code key} the bundle entries are
 * {@code key.name}, {@code key.tooltip}, {@code key.accelerator} and {@code key.icon} (an image
 * file name); without {@code key.icon} the image {@code Key16.gif} next to the resource class is
 * used when it exists (so "saveAs" gets SaveAs16.gif).
 */
public class ActionResourcesBinding {

    private static final List<Object[]> INSTALLED = new CopyOnWriteArrayList<>();

    private ActionResourcesBinding() {
    }

    /**
     * Installs the resources for the actions of applications that are instances of
     * resourceClass; the application applies them with {@link #bindActions} when it builds its
     * menus.
     */
    public static void installActionConverters(Resources resources, Class<?> resourceClass) {
        INSTALLED.add(new Object[]{resources, resourceClass});
    }

    /**
     * Applies every installed resources whose class the application is an instance of to the
     * actions of its action map. Bundle entries replace what the action has; the default icon is
     * only set on actions without one.
     */
    public static void bindActions(Object application, ActionMap actionMap) {
        Object[] keys = actionMap.allKeys();
        if (keys == null) {
            return;
        }
        for (Object[] installed : INSTALLED) {
            if (((Class<?>) installed[1]).isInstance(application)) {
                for (Object key : keys) {
                    Action action = actionMap.get(key);
                    if (action != null) {
                        bind((Resources) installed[0], String.valueOf(key), action);
                    }
                }
            }
        }
    }

    private static void bind(Resources resources, String key, Action action) {
        String name = resources.getString(key + ".name");
        if (name != null) {
            action.putValue(Action.NAME, name);
        }
        String tooltip = resources.getString(key + ".tooltip");
        if (tooltip != null) {
            action.putValue(Action.SHORT_DESCRIPTION, tooltip);
        }
        KeyStroke accelerator = resources.getKeyStroke(key + ".accelerator");
        if (accelerator != null) {
            action.putValue(Action.ACCELERATOR_KEY, accelerator);
        }
        String iconName = resources.getString(key + ".icon");
        if (iconName != null) {
            action.putValue(Action.SMALL_ICON, resources.getIcon(iconName));
        } else if (action.getValue(Action.SMALL_ICON) == null && !key.isEmpty()) {
            Icon icon = resources.getIcon(Character.toUpperCase(key.charAt(0)) + key.substring(1) + "16.gif");
            if (icon != null) {
                action.putValue(Action.SMALL_ICON, icon);
            }
        }
    }
}
