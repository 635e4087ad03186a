// Stand-in for the commercial JIDE class com.jidesoft.grid.ListComboBoxCellEditor: a combo box cell editor choosing one of a fixed list of values, with validators.
package com.jidesoft.grid;

import com.jidesoft.validation.ValidationObject;
import com.jidesoft.validation.ValidationResult;
import com.jidesoft.validation.Validator;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

/**
 * Edits a cell with a combo box offering a fixed array of values (null shows as an empty entry);
 * picking a value ends the edit. Before a value is stored, every validator is asked; a rejected
 * value shows the validator's message and is reverted (the edit is cancelled), or, with the
 * "persist" fail behaviour, stays in the editor. Subclasses set the combo box up in
 * {@link #customizeExComboBox()}, called once when the editor is created.
 */
public class ListComboBoxCellEditor extends AbstractCellEditor implements TableCellEditor {

    private final JComboBox<Object> comboBox;
    private final List<Validator> validators = new ArrayList<>();
    private Object originalValue;
    private boolean configuring;

    public ListComboBoxCellEditor(Object[] values) {
        comboBox = new JComboBox<>(values);
        comboBox.putClientProperty("JComboBox.isTableCellEditor", Boolean.TRUE);
        comboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (!configuring) {
                    stopCellEditing();
                }
            }
        });
        customizeExComboBox();
    }

    /**
     * Sets the combo box up; by default it gets no border, so it fits the cell.
     */
    protected void customizeExComboBox() {
        comboBox.setBorder(BorderFactory.createEmptyBorder());
    }

    public JComboBox<?> getComboBox() {
        return comboBox;
    }

    /**
     * Adds a validator asked with the old and new value before a chosen value is stored.
     */
    public void addValidationListener(Validator validator) {
        validators.add(validator);
    }

    public Object getCellEditorValue() {
        return comboBox.getSelectedItem();
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        originalValue = value;
        select(value);
        return comboBox;
    }

    @Override
    public boolean stopCellEditing() {
        final Object newValue = comboBox.getSelectedItem();
        for (Validator validator : validators) {
            final ValidationResult result = validator.validating(new ValidationObject(this, originalValue, newValue));
            if (result != null && !result.isValid()) {
                showMessage(result.getMessage());
                if (result.getFailBehavior() != ValidationResult.FAIL_BEHAVIOR_PERSIST) {
                    select(originalValue);
                    cancelCellEditing();
                }
                return false;
            }
        }
        return super.stopCellEditing();
    }

    private void select(Object value) {
        configuring = true;
        try {
            comboBox.setSelectedItem(value);
        } finally {
            configuring = false;
        }
    }

    private void showMessage(final String message) {
        if (message != null) {
            final Window window = SwingUtilities.getWindowAncestor(comboBox);
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    JOptionPane.showMessageDialog(window, message, "Invalid Value", JOptionPane.WARNING_MESSAGE);
                }
            });
        }
    }
}
