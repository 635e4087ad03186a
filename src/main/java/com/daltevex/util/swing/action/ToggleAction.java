package com.daltevex.util.swing.action;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JToggleButton;

/**
 * Action with a selected state, for check-box and radio-button menu items. The state is kept under
 * {@link Action#SELECTED_KEY}, so toggle buttons and menu items built on the action show it and
 * property change listeners hear of it. Subclasses add the effect in actionPerformed after calling
 * this one.
 */
public class ToggleAction extends AbstractAction {

    public ToggleAction() {
        // Starts unselected, so buttons built on the action start unchecked.
        putValue(SELECTED_KEY, Boolean.FALSE);
    }

    public ToggleAction(String name) {
        super(name);
        putValue(SELECTED_KEY, Boolean.FALSE);
    }

    /**
     * Takes over the state of the check box or radio item that fired the event, which has already
     * changed it; any other source (a plain button, a key binding, code) flips the state.
     */
    public void actionPerformed(ActionEvent event) {
        final Object source = event != null ? event.getSource() : null;
        // Check boxes, radio buttons, toggle buttons and their menu items use a ToggleButtonModel.
        if (source instanceof AbstractButton && ((AbstractButton) source).getModel() instanceof JToggleButton.ToggleButtonModel) {
            setSelected(((AbstractButton) source).isSelected());
        } else {
            // A null event flips the state too.
            setSelected(!isSelected());
        }
    }

    public boolean isSelected() {
        // An absent or non-Boolean value counts as not selected.
        return Boolean.TRUE.equals(getValue(SELECTED_KEY));
    }

    public void setSelected(boolean selected) {
        // putValue fires a property change only when the state actually changes.
        putValue(SELECTED_KEY, selected);
    }
}
