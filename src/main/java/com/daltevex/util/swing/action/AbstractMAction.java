package com.daltevex.util.swing.action;

import com.daltevex.resources.ResourcesModel;

import javax.swing.AbstractAction;

/**
 * Base action named from the resources: the localized label under the given key, or the default
 * name where the resources have none, kept current as the properties change (which they do on a
 * locale change too). Actions that open a dialog get "..." after their name.
 */
public abstract class AbstractMAction extends AbstractAction {

    /**
     * @param defaultName    the name used without a localized label
     * @param labelKey       the properties key of the localized label
     * @param opensDialog    whether the action opens a dialog, which "..." after the name shows
     * @param resourcesModel the resources, may be null
     */
    public AbstractMAction(String defaultName, String labelKey, boolean opensDialog, ResourcesModel resourcesModel) {
        // Without resources the action keeps the default name for good. With opensDialog true a
        // label "Open" shows as "Open...".
        ActionLabel.bind(this, labelKey, defaultName, opensDialog ? "..." : "", resourcesModel != null ? resourcesModel.getPropertiesModel() : null);
    }
}
