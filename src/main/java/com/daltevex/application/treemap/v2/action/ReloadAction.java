/*
 * Reloads the current CalculatedMTreeMapModel, passing the component given at construction to the
 * model's reload method. The action is enabled only while a model is set through setTreeMapModel,
 * and its name follows the "action.reload.label" property, falling back to "Reload". The
 * accelerator is the platform menu modifier plus R.
 */
package com.daltevex.application.treemap.v2.action;

import com.daltevex.application.treemap.v2.model.CalculatedMTreeMapModel;
import com.daltevex.resources.ResourcesModel;
import com.daltevex.resources.properties.PropertiesEvent;
import com.daltevex.resources.properties.PropertiesListener;
import com.daltevex.resources.properties.PropertiesModel;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

public class ReloadAction extends AbstractAction {

    /**
     * Passed unchanged to the model's reload method on every invocation.
     */
    private final Component component;
    private CalculatedMTreeMapModel treeMapModel;

    public ReloadAction(Component component, final PropertiesModel propertiesModel, ResourcesModel resourcesModel) {
        this.component = component;
        putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_R, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

        URL iconURL = resourcesModel.getUrl("Refresh16.gif");
        if (iconURL != null) {
            putValue(Action.SMALL_ICON, new ImageIcon(iconURL));
        }
        updateName(propertiesModel);
        if (propertiesModel != null) {
            propertiesModel.addPropertiesListener(new PropertiesListener() {
                @Override
                public void propertiesChanged(PropertiesEvent propertiesEvent) {
                    updateName(propertiesModel);
                }
            });
        }
        // Starts disabled because no model has been set yet.
        updateEnabledState();
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        // Relies on the action being disabled while no model is set; Swing buttons and menu items
        // do not fire disabled actions.
        treeMapModel.reload(component);
    }

    /**
     * Passing null disables the action again.
     */
    public void setTreeMapModel(CalculatedMTreeMapModel treeMapModel) {
        this.treeMapModel = treeMapModel;
        updateEnabledState();
    }

    private void updateEnabledState() {
        setEnabled(treeMapModel != null);
    }

    private void updateName(PropertiesModel propertiesModel) {
        String name = "Reload";
        if (propertiesModel != null && propertiesModel.isAvailable("action.reload.label")) {
            // Unlike the print labels, no ellipsis is appended here.
            name = (String) propertiesModel.getValue("action.reload.label");
        }
        putValue(Action.NAME, name);
    }

}
