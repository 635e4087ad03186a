// Stand-in for the commercial JIDE class com.jidesoft.grid.RolloverTableUtils: makes hyperlink cells of a table react to the mouse.
package com.jidesoft.grid;

import org.jdesktop.swingx.JXTable;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JTable;

/**
 * Installs mouse-rollover support on a table: SwingX rollover for SwingX tables, and editable cells
 * rendered by a {@link HyperlinkTableCellEditorRenderer} start editing when the mouse moves over
 * them, so the live hyperlink button under the mouse reacts to hover and clicks. Moving to another
 * cell ends such a rollover edit.
 */
public class RolloverTableUtils {

    private RolloverTableUtils() {
    }

    public static void install(final JTable table) {
        if (table instanceof JXTable) {
            ((JXTable) table).setRolloverEnabled(true);
        }
        table.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                final int row = table.rowAtPoint(e.getPoint());
                final int column = table.columnAtPoint(e.getPoint());
                final boolean onHyperlink = row >= 0 && column >= 0 && table.isCellEditable(row, column)
                        && table.getCellRenderer(row, column) instanceof HyperlinkTableCellEditorRenderer;
                final boolean editingHyperlink = table.isEditing() && table.getCellEditor() instanceof HyperlinkTableCellEditorRenderer;
                if (onHyperlink && (!table.isEditing() || editingHyperlink)
                        && (table.getEditingRow() != row || table.getEditingColumn() != column)) {
                    table.editCellAt(row, column);
                } else if (!onHyperlink && editingHyperlink) {
                    table.getCellEditor().cancelCellEditing();
                }
            }
        });
    }
}
