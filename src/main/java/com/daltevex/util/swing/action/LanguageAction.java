package com.daltevex.util.swing.action;

import com.daltevex.resources.ResourcesModel;
import com.daltevex.resources.properties.PropertiesModel;

import java.awt.event.ActionEvent;
import java.util.Locale;

/**
 * Radio toggle, named in its own language, that switches the resources to its locale when it is
 * chosen.
 */
public class LanguageAction extends ToggleAction {

    private final Locale locale;
    private final ResourcesModel resourcesModel;

    public LanguageAction(String name, Locale locale, ResourcesModel resourcesModel, PropertiesModel propertiesModel) {
        // The name is not bound to the properties, so it stays in its own language whatever the
        // locale.
        super(name);
        this.locale = locale;
        this.resourcesModel = resourcesModel;
    }

    /**
     * @return the language code of the locale, e.g. "de"
     */
    public String getISOCode() {
        return locale.getLanguage();
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // The state is updated first, so isSelected gives the state after this event.
        super.actionPerformed(event);
        if (isSelected()) {
            // Deselecting a radio item does not change the locale.
            resourcesModel.setLocale(locale);
        }
    }
}
