package com.daltevex.util.swing.menu;

import com.daltevex.util.swing.action.ToggleAction;

import javax.swing.JCheckBoxMenuItem;

/**
 * Check-box menu item of a ToggleAction: its check mark shows the action's selected state and
 * follows it both ways, through the action's {@link javax.swing.Action#SELECTED_KEY}.
 */
public class ToggleJCheckBoxMenuItem extends JCheckBoxMenuItem {

    public ToggleJCheckBoxMenuItem(ToggleAction action) {
        // Passing the action to super takes its name, icon and selected state, and keeps them in
        // step with it.
        super(action);
    }
}
