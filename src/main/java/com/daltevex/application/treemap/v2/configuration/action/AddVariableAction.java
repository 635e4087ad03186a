/*
 * Swing action that opens a modal dialog for defining a new calculated variable on the
 * CalculatedTableModel, positioned relative to the given parent component. It stays enabled
 * whatever the selection, and its label is re-applied whenever the optional PropertiesModel
 * reports a change.
 */
package com.daltevex.application.treemap.v2.configuration.action;

import com.daltevex.application.treemap.v2.model.CalculatedTableModel;
import com.daltevex.resources.properties.PropertiesEvent;
import com.daltevex.resources.properties.PropertiesListener;
import com.daltevex.resources.properties.PropertiesModel;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AddVariableAction extends AbstractAction {
    private final CalculatedTableModel calculatedTableModel;
    private final Component parentComponent;

    public AddVariableAction(final CalculatedTableModel calculatedTableModel, ListSelectionModel selectionModel, final Component parentComponent, final PropertiesModel propertiesModel) {
        this.calculatedTableModel = calculatedTableModel;
        this.parentComponent = parentComponent;

        // Selection changes recompute enablement, which for this action always ends up enabled.
        selectionModel.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                updateEnabled();
            }
        });
        updateEnabled();

        updateName(propertiesModel);

        // propertiesModel may be null; in that case the label is set once and never refreshed.
        if (propertiesModel != null) {
            propertiesModel.addPropertiesListener(new PropertiesListener() {
                public void propertiesChanged(PropertiesEvent event) {
                    updateName(propertiesModel);
                }
            });
        }
    }

    public void actionPerformed(ActionEvent e) {
        AddVariableDialog addVariableDialog = new AddVariableDialog(calculatedTableModel);
        addVariableDialog.setLocationRelativeTo(parentComponent);
        // Because the dialog is modal, setVisible below blocks until it closes, so the action
        // returns only after the user has finished.
        addVariableDialog.setModal(true);
        addVariableDialog.pack();
        addVariableDialog.setVisible(true);
    }

    private void updateEnabled() {
        setEnabled(true);
    }

    /**
     * Sets a fixed label whatever the properties hold.
     */
    private void updateName(PropertiesModel propertiesModel) {
        putValue(Action.NAME, "Add...");
    }
}
