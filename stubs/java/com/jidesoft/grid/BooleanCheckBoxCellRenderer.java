// Stand-in for the commercial JIDE class com.jidesoft.grid.BooleanCheckBoxCellRenderer: renders Boolean table cells as a centred check box.
package com.jidesoft.grid;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * Centred check box rendering Boolean cells (checked for {@code Boolean.TRUE}) in the table's
 * selection or normal colours. Being a check box, it also serves as the component of a
 * {@link javax.swing.DefaultCellEditor} editing Boolean cells.
 */
public class BooleanCheckBoxCellRenderer extends JCheckBox implements TableCellRenderer {

    private static final Border NO_FOCUS_BORDER = BorderFactory.createEmptyBorder(1, 1, 1, 1);

    public BooleanCheckBoxCellRenderer() {
        super();
        setHorizontalAlignment(SwingConstants.CENTER);
        setBorderPainted(true);
        setOpaque(true);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        setSelected(Boolean.TRUE.equals(value));
        setFont(table.getFont());
        setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
        setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        final Border focusBorder = UIManager.getBorder("Table.focusCellHighlightBorder");
        setBorder(hasFocus && focusBorder != null ? focusBorder : NO_FOCUS_BORDER);
        return this;
    }
}
