package com.daltevex.util.swing.action;

import com.daltevex.resources.properties.PropertiesEvent;
import com.daltevex.resources.properties.PropertiesListener;
import com.daltevex.resources.properties.PropertiesModel;

import javax.swing.Action;

/**
 * Gives actions their localized names: the label stored under a key of a PropertiesModel, or a
 * default text where there is none, kept current as the properties change (a language switch
 * changes them all).
 */
public final class ActionLabel {

    /**
     * Only static methods; no instances.
     */
    private ActionLabel() {
    }

    /**
     * Names the action now and again on every change of the properties.
     *
     * @param action          the action to name
     * @param key             the key of its label
     * @param defaultName     the name used while the key has no value
     * @param suffix          appended to either name, e.g. "..." for actions that open a dialog
     * @param propertiesModel the labels; null leaves the default name
     */
    public static void bind(final Action action, final String key, final String defaultName, final String suffix, final PropertiesModel propertiesModel) {
        if (propertiesModel != null) {
            // The model keeps this listener, and with it the action, for as long as the model
            // lives. Nothing removes it.
            propertiesModel.addPropertiesListener(new PropertiesListener() {
                public void propertiesChanged(PropertiesEvent event) {
                    apply(action, key, defaultName, suffix, propertiesModel);
                }
            });
        }
        // Names the action at once instead of waiting for the first change.
        apply(action, key, defaultName, suffix, propertiesModel);
    }

    /**
     * Names the action once, as {@link #bind} does.
     */
    public static void apply(Action action, String key, String defaultName, String suffix, PropertiesModel propertiesModel) {
        String name = defaultName;
        // A key without a value leaves the default name.
        if (propertiesModel != null && propertiesModel.isAvailable(key)) {
            // A value that is not a String is named by its toString.
            name = String.valueOf(propertiesModel.getValue(key));
        }
        // putValue tells the buttons and menu items built on the action of the new name. The
        // suffix goes on either name, e.g. "Open" + "..." gives "Open...".
        action.putValue(Action.NAME, name + suffix);
    }
}
