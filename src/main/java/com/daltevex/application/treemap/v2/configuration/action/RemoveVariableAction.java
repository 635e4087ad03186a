/*
 * Swing action that removes every selected expression column from the CalculatedTableModel,
 * treating selection indices as column indices. It is enabled when at least one selected column is
 * an ExpressionCalculatedColumn, and this is recomputed on each selection change. Its label is
 * re-applied whenever the optional PropertiesModel changes.
 */
package com.daltevex.application.treemap.v2.configuration.action;

import com.jidesoft.grid.CalculatedColumn;
import com.jidesoft.grid.ExpressionCalculatedColumn;
import com.daltevex.application.treemap.v2.model.CalculatedTableModel;
import com.daltevex.resources.properties.PropertiesEvent;
import com.daltevex.resources.properties.PropertiesListener;
import com.daltevex.resources.properties.PropertiesModel;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class RemoveVariableAction extends AbstractAction {
    private final CalculatedTableModel calculatedTableModel;
    private final ListSelectionModel selectionModel;

    public RemoveVariableAction(CalculatedTableModel calculatedTableModel, ListSelectionModel selectionModel, final PropertiesModel propertiesModel) {
        this.calculatedTableModel = calculatedTableModel;
        this.selectionModel = selectionModel;

        // Re-evaluated on each selection change, and once here for the initial state.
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
        // Columns are collected first and removed afterwards; removing inside the index loop would
        // shift later columns down and shrink getColumnCount mid-scan, so selected entries would
        // be skipped or misread.
        List<CalculatedColumn> calculatedColumns = new ArrayList<CalculatedColumn>();
        for (int i = 0; i < calculatedTableModel.getColumnCount(); i++) {
            if (selectionModel.isSelectedIndex(i)) {
                CalculatedColumn calculatedColumn = calculatedTableModel.getCalculatedColumnAt(i);
                // Only expression columns are removed; other calculated columns in the selection
                // are left in place.
                if (calculatedColumn instanceof ExpressionCalculatedColumn) {
                    calculatedColumns.add(calculatedColumn);
                }
            }
        }

        // Removal goes by column object, not by index, so it still finds the right column after
        // earlier removals renumber the table.
        for (CalculatedColumn calculatedColumn : calculatedColumns) {
            calculatedTableModel.removeColumn(calculatedColumn);
        }
    }

    private void updateEnabled() {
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

            // Unlike the edit action, any number of expression columns above zero enables removal;
            // for example, selecting indices 0, 1 and 4, of which two are expression columns,
            // enables it.
            setEnabled(!calculatedColumns.isEmpty());
        }
        else {
            setEnabled(false);
        }
    }

    /**
     * Fixed label, regardless of the properties model.
     */
    private void updateName(PropertiesModel propertiesModel) {
        putValue(Action.NAME, "Remove");
    }
}
