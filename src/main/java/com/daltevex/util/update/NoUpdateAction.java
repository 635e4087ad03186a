package com.daltevex.util.update;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Tells the user, in a dialog over the parent (null = none), that no newer version is available.
 */
public class NoUpdateAction extends AbstractAction {

    private final Component parent;

    public NoUpdateAction(Component parent) {
        this.parent = parent;
    }

    public void actionPerformed(ActionEvent e) {
        // The dialog is modal. When run through invokeAndWait, the check thread waits until the
        // user dismisses it.
        JOptionPane.showMessageDialog(parent, "You are using the latest version.", "Check for Updates", JOptionPane.INFORMATION_MESSAGE);
    }
}
