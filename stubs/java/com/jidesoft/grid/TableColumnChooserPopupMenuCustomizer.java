// Stand-in for the commercial JIDE class com.jidesoft.grid.TableColumnChooserPopupMenuCustomizer: header popup entries showing and hiding columns.
package com.jidesoft.grid;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.table.TableColumnExt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

/**
 * Adds one check box entry per column (hidden ones included) to a table header popup; unchecking
 * hides the column and checking shows it again. The last visible column cannot be hidden. Works
 * on SwingX tables ({@link JideTable}s); other tables get no entries.
 */
public class TableColumnChooserPopupMenuCustomizer implements TableHeaderPopupMenuCustomizer {

    public TableColumnChooserPopupMenuCustomizer() {
    }

    public void customizePopupMenu(JTableHeader header, JPopupMenu popup, int clickingColumn) {
        // A table that is no SwingX table gets no entries in this stub, while the JIDE class adds
        // them for any JTable.
        if (!(header.getTable() instanceof JXTable)) {
            return;
        }
        final JXTable table = (JXTable) header.getTable();
        if (popup.getComponentCount() > 0) {
            popup.addSeparator();
        }
        final boolean lastVisible = table.getColumnCount() <= 1;
        for (TableColumn column : table.getColumns(true)) {
            final TableColumnExt columnExt = (TableColumnExt) column;
            final JCheckBoxMenuItem item = new JCheckBoxMenuItem(String.valueOf(columnExt.getHeaderValue()), columnExt.isVisible());
            item.setEnabled(!(lastVisible && columnExt.isVisible()));
            item.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    columnExt.setVisible(item.isSelected());
                }
            });
            popup.add(item);
        }
    }
}
