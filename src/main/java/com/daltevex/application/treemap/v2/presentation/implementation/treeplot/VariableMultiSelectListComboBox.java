/*
 * A JIDE multi-select list combo box set up as a non-editable dropdown that allows one selection
 * at a time. It renders entries with AttributeCellRenderer, updates on each change and commits its
 * value when focus is lost.
 */
package com.daltevex.application.treemap.v2.presentation.implementation.treeplot;

import com.jidesoft.combobox.MultiSelectListComboBox;
import com.daltevex.application.treemap.v2.presentation.implementation.AttributeCellRenderer;

import javax.swing.JFormattedTextField;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

public class VariableMultiSelectListComboBox extends MultiSelectListComboBox {

    public VariableMultiSelectListComboBox() {
        super();
        setEditable(false);
        setPopupType(DROPDOWN);
        setStretchToFit(true);
        setUpdateOnChange(true);
        setRenderer(new AttributeCellRenderer());
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setFocusLostBehavior(JFormattedTextField.COMMIT);
    }

    @Override
    protected void setupList(JList list) {
        // Only delegates to the superclass, so list setup is the same as the parent's.
        super.setupList(list);
    }
}
