package com.daltevex.jdaf;

import com.jidesoft.app.framework.gui.DataViewPane;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Application-level action that forwards to the action of the same name in the action map of the
 * focused document view, the DataViewPane in the active window. It does nothing when there is no
 * such view or the view has no such action.
 */
public abstract class DataViewPaneAction extends AbstractAction {

    private final String actionName;

    /**
     * @param actionName the key of the view's action; also the label until resources give one
     */
    public DataViewPaneAction(String actionName) {
        // The action name is also passed as the initial Action.NAME, so the label reads the key
        // until one is set.
        super(actionName);
        this.actionName = actionName;
    }

    public void actionPerformed(ActionEvent e) {
        // Only the active window is searched. With no active window, findView gets null and
        // nothing happens.
        final DataViewPane view = findView(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow());
        final Action action = view != null ? view.getActionMap().get(actionName) : null;
        if (action != null) {
            // The original event is passed on unchanged.
            action.actionPerformed(e);
        }
    }

    /**
     * Searches depth-first in component order. The first DataViewPane found wins, and its children
     * are not searched.
     */
    private static DataViewPane findView(Container container) {
        if (container == null) {
            return null;
        }
        for (Component child : container.getComponents()) {
            if (child instanceof DataViewPane) {
                return (DataViewPane) child;
            } else if (child instanceof Container) {
                final DataViewPane view = findView((Container) child);
                if (view != null) {
                    return view;
                }
            }
        }
        return null;
    }
}
