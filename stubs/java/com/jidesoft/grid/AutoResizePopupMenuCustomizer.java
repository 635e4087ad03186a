// Stand-in for the commercial JIDE class com.jidesoft.grid.AutoResizePopupMenuCustomizer: header popup entries fitting one or all columns to their content.
package com.jidesoft.grid;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;

/**
 * Adds "Auto Resize This Column" (the clicked column) and "Auto Resize All Columns" to a table
 * header popup; both fit the columns to the header and all rows.
 */
public class AutoResizePopupMenuCustomizer implements TableHeaderPopupMenuCustomizer {

    public AutoResizePopupMenuCustomizer() {
    }

    public void customizePopupMenu(JTableHeader header, JPopupMenu popup, final int clickingColumn) {
        final JTable table = header.getTable();
        if (popup.getComponentCount() > 0) {
            popup.addSeparator();
        }
        final JMenuItem thisColumn = popup.add(new AbstractAction("Auto Resize This Column") {
            @Override
            public void actionPerformed(ActionEvent e) {
                TableUtils.autoResizeColumn(table, clickingColumn, true, false);
            }
        });
        thisColumn.setEnabled(clickingColumn >= 0);
        popup.add(new AbstractAction("Auto Resize All Columns") {
            @Override
            public void actionPerformed(ActionEvent e) {
                TableUtils.autoResizeAllColumns(table, null, null, true, false, false);
            }
        });
    }
}
