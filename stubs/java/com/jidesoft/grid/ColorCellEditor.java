// Stand-in for the commercial JIDE class com.jidesoft.grid.ColorCellEditor: edits Color table cells with a ColorExComboBox.
package com.jidesoft.grid;

import com.jidesoft.combobox.ColorExComboBox;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Edits Color cells with a {@link ColorExComboBox}; picking a colour ends the edit. Subclasses set
 * the combo box up in {@link #customizeExComboBox()}, called once when the editor is created.
 */
public class ColorCellEditor extends AbstractCellEditor implements TableCellEditor {

    private final ColorExComboBox comboBox;
    private boolean configuring;

    public ColorCellEditor() {
        comboBox = new ColorExComboBox();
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

    public Object getCellEditorValue() {
        return comboBox.getSelectedItem();
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        configuring = true;
        try {
            comboBox.setSelectedItem(value);
        } finally {
            configuring = false;
        }
        return comboBox;
    }
}
