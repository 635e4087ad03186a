package com.daltevex.util.swing.plaf.action;

import java.awt.Component;
import java.awt.event.ActionEvent;

/**
 * Installs the look and feel of a short name, such as "synthetica-bluemoon" (see
 * {@link LookAndFeelAction}), or of a class name. Where its class is not on the class path the
 * current look and feel stays.
 */
public class NamedLookAndFeelAction extends LookAndFeelAction {

    /**
     * Installs the look and feel at once: this is the start-up form, used before any window
     * exists. The action installs it again when performed.
     */
    public NamedLookAndFeelAction(String name) {
        this(name, null);
        // The component is null here, so only the UIManager changes and no tree is updated.
        perform();
    }

    /**
     * Prepares the action without installing anything; performing it installs the look and feel
     * and updates the tree of the component (null for none).
     */
    public NamedLookAndFeelAction(String name, Component component) {
        // The name resolves to both a label and a class; an unknown name serves as both.
        super(getDisplayName(name), getClassName(name), component);
    }

    public void actionPerformed(ActionEvent event) {
        // The event itself is not used.
        perform();
    }
}
