/*
 * Swing action that opens the variable dialog filled in with a single selected calculated column
 * so it can be edited. Selection indices of the ListSelectionModel are read as column indices of
 * the CalculatedTableModel. The action is enabled only when the selection covers exactly one
 * expression column, and its label is refreshed on each change of the optional PropertiesModel.
 */
package com.daltevex.application.treemap.v2.configuration.action;

import com.jidesoft.grid.CalculatedColumn;
import com.jidesoft.grid.ExpressionCalculatedColumn;
import com.daltevex.application.treemap.v2.model.CalculatedTableModel;
import com.daltevex.application.treemap.v2.model.MExpressionCalculatedColumn;
import com.daltevex.resources.properties.PropertiesEvent;
import com.daltevex.resources.properties.PropertiesListener;
import com.daltevex.resources.properties.PropertiesModel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class EditVariableAction extends AbstractAction {
    private final CalculatedTableModel calculatedTableModel;
    private final ListSelectionModel selectionModel;
    private final Component parentComponent;

    public EditVariableAction(CalculatedTableModel calculatedTableModel, ListSelectionModel selectionModel, Component parentComponent, final PropertiesModel propertiesModel) {
        this.calculatedTableModel = calculatedTableModel;
        this.selectionModel = selectionModel;
        this.parentComponent = parentComponent;

        // Enablement is recomputed on every selection change, and once immediately so the initial
        // state matches the current selection.
        selectionModel.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                updateEnabled();
            }
        });
        updateEnabled();

        updateName(propertiesModel);

        if (propertiesModel != null) {
            propertiesModel.addPropertiesListener(new PropertiesListener() {
                public void propertiesChanged(PropertiesEvent event) {
                    updateName(propertiesModel);
                }
            });
        }
    }

    public void actionPerformed(ActionEvent e) {
        // Scans every column index and keeps the selected ones that are
        // MExpressionCalculatedColumn instances; other calculated columns are skipped.
        List<MExpressionCalculatedColumn> calculatedColumns = new ArrayList<MExpressionCalculatedColumn>();
        for (int i = 0; i < calculatedTableModel.getColumnCount(); i++) {
            if (selectionModel.isSelectedIndex(i)) {
                CalculatedColumn calculatedColumn = calculatedTableModel.getCalculatedColumnAt(i);
                if (calculatedColumn instanceof MExpressionCalculatedColumn) {
                    calculatedColumns.add((MExpressionCalculatedColumn)calculatedColumn);
                }
            }
        }

        // Nothing happens unless exactly one column qualified; selecting two expression columns,
        // for example indices 1 and 3, opens no dialog.
        if (calculatedColumns.size() == 1) {
            MExpressionCalculatedColumn calculatedColumn = calculatedColumns.get(0);

            // Passing the existing column gives the dialog the column to edit; since the dialog is
            // modal, setVisible blocks until it closes.
            AddVariableDialog editVariableDialog = new AddVariableDialog(calculatedTableModel, calculatedColumn);
            editVariableDialog.setLocationRelativeTo(parentComponent);
            editVariableDialog.setModal(true);
            editVariableDialog.pack();
            editVariableDialog.setVisible(true);
        }
    }

    private void updateEnabled() {
        // An empty selection disables the action at once, without scanning.
        if (!selectionModel.isSelectionEmpty()) {
            List<CalculatedColumn> calculatedColumns = new ArrayList<CalculatedColumn>();
            for (int i = 0; i < calculatedTableModel.getColumnCount(); i++) {
                if (selectionModel.isSelectedIndex(i)) {
                    CalculatedColumn calculatedColumn = calculatedTableModel.getCalculatedColumnAt(i);
                    if (calculatedColumn instanceof ExpressionCalculatedColumn) {
                        calculatedColumns.add(calculatedColumn);
                    }
                }
            }

            // Example: selection {0, 2} where both are expression columns counts 2, so the action
            // is disabled; one expression column plus one other column counts 1 and enables it.
            setEnabled(calculatedColumns.size() == 1);
        }
        else {
            setEnabled(false);
        }
    }

    /**
     * Fixed label, regardless of the properties model.
     */
    private void updateName(PropertiesModel propertiesModel) {
        putValue(Action.NAME, "Edit...");
    }
}
