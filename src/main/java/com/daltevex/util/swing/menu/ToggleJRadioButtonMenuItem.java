package com.daltevex.util.swing.menu;

import com.daltevex.util.swing.action.ToggleAction;

import javax.swing.JRadioButtonMenuItem;

/**
 * Radio-button menu item of a ToggleAction: its selection shows the action's selected state and
 * follows it both ways, through the action's {@link javax.swing.Action#SELECTED_KEY}, so an item
 * deselected by its button group deselects its action too.
 */
public class ToggleJRadioButtonMenuItem extends JRadioButtonMenuItem {

    public ToggleJRadioButtonMenuItem(ToggleAction action) {
        // Passing the action to super takes its name, icon and selected state, and keeps them in
        // step with it.
        super(action);
    }
}
