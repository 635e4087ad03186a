// Stands in for the commercial JIDE class of the same name, with the members that TreeMap's code uses.
package com.jidesoft.grid;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * {@link TreeTable} showing a {@link PropertyTableModel}: name and value rows under expandable
 * category rows, which are painted in bold on the control background. Value cells are rendered
 * and edited by the components registered for the property's type and editor context.
 */
public class PropertyTable extends TreeTable {

    public PropertyTable() {
        super();
        setShowTreeLines(false);
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        TableCellRenderer renderer = super.getCellRenderer(row, column);
        return getRowAt(row) instanceof PropertyTableModel.CategoryRow ? new CategoryRenderer(renderer) : renderer;
    }

    /**
     * Renders category rows with the wrapped renderer, then sets bold font and control background.
     */
    private static final class CategoryRenderer implements TableCellRenderer {

        private final TableCellRenderer renderer;

        CategoryRenderer(TableCellRenderer renderer) {
            this.renderer = renderer;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            Component component = renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            component.setFont(table.getFont().deriveFont(Font.BOLD));
            if (!isSelected) {
                component.setBackground(UIManager.getColor("control"));
            }
            return component;
        }
    }
}
