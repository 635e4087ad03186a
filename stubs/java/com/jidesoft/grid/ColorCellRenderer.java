// Stand-in for the commercial JIDE class com.jidesoft.grid.ColorCellRenderer: renders Color table cells as a colour swatch and/or value text.
package com.jidesoft.grid;

import com.jidesoft.combobox.ColorExComboBox;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renders Color cells with a {@link ColorExComboBox} stamp (swatch and/or value text, as set on
 * it), without its arrow button, in the table's selection or normal colours.
 */
public class ColorCellRenderer extends ColorExComboBox implements TableCellRenderer {

    public ColorCellRenderer() {
        super();
        hideArrowButton();
    }

    @Override
    public void updateUI() {
        super.updateUI();
        hideArrowButton();
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The value is shown without being added to the list, so rendering many colours does not grow it.
        getModel().setSelectedItem(value);
        setFont(table.getFont());
        setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
        setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        return this;
    }

    private void hideArrowButton() {
        setBorder(BorderFactory.createEmptyBorder());
        for (Component child : getComponents()) {
            if (child instanceof AbstractButton) {
                child.setVisible(false);
            }
        }
    }
}
