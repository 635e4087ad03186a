// Stand-in for the commercial JIDE class com.jidesoft.grid.EnumCellEditor: a combo box cell editor offering the names of an EnumConverter.
package com.jidesoft.grid;

import com.jidesoft.converter.EnumConverter;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Edits a cell with a combo box offering the names of an {@link EnumConverter} (e.g.
 * Left/Center/Right) and stores the object the chosen name stands for; picking a name ends the edit.
 */
public class EnumCellEditor extends AbstractCellEditor implements TableCellEditor {

    private final EnumConverter converter;
    private final JComboBox<String> comboBox;
    private boolean configuring;

    public EnumCellEditor(EnumConverter converter) {
        this.converter = converter;
        comboBox = new JComboBox<>(converter.getStrings());
        comboBox.putClientProperty("JComboBox.isTableCellEditor", Boolean.TRUE);
        comboBox.setBorder(BorderFactory.createEmptyBorder());
        comboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (!configuring) {
                    stopCellEditing();
                }
            }
        });
    }

    public Object getCellEditorValue() {
        final Object name = comboBox.getSelectedItem();
        return name == null ? null : converter.fromString((String) name, converter.getContext());
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        configuring = true;
        try {
            comboBox.setSelectedItem(converter.toString(value, converter.getContext()));
        } finally {
            configuring = false;
        }
        return comboBox;
    }
}
