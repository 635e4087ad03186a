/*
 * Opens a separate window with a CalculatedTableModelColumnEditor on the model's table model. Each
 * click creates a new 800x600 frame. The action is enabled only while a tree map model is set, and
 * its label is refreshed whenever the properties model changes.
 */
package com.daltevex.application.treemap.v2.action;

import com.jidesoft.grid.CalculatedTableModelColumnEditor;
import com.daltevex.resources.properties.PropertiesEvent;
import com.daltevex.resources.properties.PropertiesListener;
import com.daltevex.resources.properties.PropertiesModel;
import com.daltevex.treemap.v2.model.MTreeMapModel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

public class EditVariablesAction extends AbstractAction {
    /**
     * Source of the table model for the editor; null keeps the action disabled.
     */
    private MTreeMapModel model;

    public EditVariablesAction(final PropertiesModel propertiesModel) {
        updateName(propertiesModel);
        if (propertiesModel != null) {
            propertiesModel.addPropertiesListener(new PropertiesListener() {
                public void propertiesChanged(PropertiesEvent event) {
                    updateName(propertiesModel);
                }
            });
        }
        // No model exists yet at construction, so the action starts disabled.
        updateEnabled();
    }

    public void actionPerformed(ActionEvent actionEvent) {

        // Depends on the enabled state: with no model set, model.getTableModel() would throw
        // NullPointerException.
        CalculatedTableModelColumnEditor editor = new CalculatedTableModelColumnEditor(model.getTableModel());
        editor.lazyInitialize();
        JFrame frame = new JFrame("Edit Variables");
        // DISPOSE_ON_CLOSE releases only this frame on close and leaves the application running.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.setSize(new Dimension(800, 600));
        frame.add(editor);
        frame.setVisible(true);
    }

    public void setTreeMapModel(MTreeMapModel treeMapModel) {
        this.model = treeMapModel;
        // Re-evaluates the enabled state so it follows whether a model is present.
        updateEnabled();
    }

    private void updateEnabled() {
        setEnabled(model != null);
    }

    private void updateName(PropertiesModel propertiesModel) {
        String name = "Edit Variables";
        // The trailing ellipsis is the usual sign that the action opens a window.
        putValue(NAME, name + "...");
    }
}
