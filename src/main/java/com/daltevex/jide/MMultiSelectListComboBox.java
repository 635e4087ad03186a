package com.daltevex.jide;

import com.jidesoft.combobox.MultiSelectListComboBox;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Multi-select list combo box for the values of a categorical filter; in the check-box style
 * each value in the popup list shows a check box that is ticked while the value is chosen.
 */
public class MMultiSelectListComboBox extends MultiSelectListComboBox {

    /**
     * Fixed at construction.
     */
    private final boolean checkBoxList;

    /**
     * @param checkBoxList whether the popup list shows check boxes instead of highlighted rows
     */
    public MMultiSelectListComboBox(boolean checkBoxList) {
        this.checkBoxList = checkBoxList;
    }

    @Override
    protected void setupList(JList list) {
        super.setupList(list);
        // The instanceof check keeps an existing check-box renderer when the list is set up again.
        if (checkBoxList && !(list.getCellRenderer() instanceof CheckBoxRenderer)) {
            list.setCellRenderer(new CheckBoxRenderer());
        }
    }

    private static final class CheckBoxRenderer extends JCheckBox implements ListCellRenderer<Object> {

        CheckBoxRenderer() {
            // Opaque so the list background is painted behind each cell.
            setOpaque(true);
        }

        public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // A null value shows as empty text.
            setText(value == null ? "" : value.toString());
            // Only the tick marks a chosen value. Background and foreground stay the list's own,
            // with no selection highlight.
            setSelected(isSelected);
            setFont(list.getFont());
            setBackground(list.getBackground());
            setForeground(list.getForeground());
            return this;
        }
    }
}
