/*
 * Names itself from the properties, falling back to "Exit", and when performed ends the JVM with
 * status 0 without asking or saving anything first.
 */
package com.daltevex.util.swing.action;

import com.daltevex.resources.properties.PropertiesModel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Quits the application, labelled from the properties ("action.exit.label").
 */
public class ExitAction extends AbstractAction {

    public ExitAction(PropertiesModel propertiesModel) {
        ActionLabel.bind(this, "action.exit.label", "Exit", "", propertiesModel);
    }

    public void actionPerformed(ActionEvent event) {
        System.exit(0);
    }
}
