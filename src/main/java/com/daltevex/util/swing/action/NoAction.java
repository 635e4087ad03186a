package com.daltevex.util.swing.action;

import com.daltevex.resources.properties.PropertiesModel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action that does nothing and only carries a localized name, for menus and the menu items that
 * handle their clicks themselves. Without a label the key itself is the name.
 */
public class NoAction extends AbstractAction {

    public NoAction(String labelKey, PropertiesModel propertiesModel) {
        // The key doubles as the default name, so a missing label shows the key itself.
        ActionLabel.bind(this, labelKey, labelKey, "", propertiesModel);
    }

    public void actionPerformed(ActionEvent event) {
    }
}
