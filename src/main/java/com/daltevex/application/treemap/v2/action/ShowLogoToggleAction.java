/*
 * Toggle action that shows or hides the logo of a CalculatedMTreeMapModel: setModel copies the
 * model's logo visibility into the toggle state, and each invocation writes the toggle state back
 * to the model. The name comes from "action.showlogo.label", defaulting to "Show logo", and is
 * refreshed on every properties change.
 */
package com.daltevex.application.treemap.v2.action;

import com.daltevex.application.treemap.v2.model.CalculatedMTreeMapModel;
import com.daltevex.resources.properties.PropertiesEvent;
import com.daltevex.resources.properties.PropertiesListener;
import com.daltevex.resources.properties.PropertiesModel;
import com.daltevex.util.swing.action.ToggleAction;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class ShowLogoToggleAction extends ToggleAction {

    private CalculatedMTreeMapModel treeMapModel;

    /**
     * The listener is registered before the first updateName, unlike in the other actions; both
     * orders give the same initial name.
     */
    public ShowLogoToggleAction(final PropertiesModel propertiesModel) {
        if (propertiesModel != null) {
            propertiesModel.addPropertiesListener(new PropertiesListener() {
                @Override
                public void propertiesChanged(PropertiesEvent propertiesEvent) {
                    updateName(propertiesModel);
                }
            });
        }
        updateName(propertiesModel);
    }

    public void setModel(CalculatedMTreeMapModel treeMapModel) {
        this.treeMapModel = treeMapModel;

        // Reads the logo flag immediately, so the model passed here must not be null.
        setSelected(treeMapModel.isLogoVisible());
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        // isSelected is read after the superclass handling, and the model is updated only when one
        // has been set.
        super.actionPerformed(actionEvent);
        if (treeMapModel != null) {
            treeMapModel.setLogoVisible(isSelected());
        }
    }

    private void updateName(PropertiesModel propertiesModel) {
        String name = "Show logo";
        // No ellipsis is appended, since the toggle acts directly without a dialog.
        if (propertiesModel != null && propertiesModel.isAvailable("action.showlogo.label")) {
            name = (String) propertiesModel.getValue("action.showlogo.label");
        }
        putValue(Action.NAME, name);
    }
}
