// Stand-in for the commercial JIDE class com.jidesoft.grid.TableColumnChooser: a button choosing which table columns are shown.
package com.jidesoft.grid;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.table.ColumnControlButton;

import javax.swing.JComponent;
import javax.swing.JTable;

/**
 * Column chooser for a scroll pane's upper-right corner: the SwingX {@link ColumnControlButton},
 * whose popup shows and hides columns and fits them to their content.
 */
public class TableColumnChooser {

    private TableColumnChooser() {
    }

    /**
     * Returns a new column chooser button for the table, which must be a SwingX table such as a {@link JideTable}.
     */
    public static JComponent getTableColumnChooserButton(JTable table) {
        // A table that is no SwingX table throws ClassCastException here; the JIDE class takes any
        // JTable.
        return new ColumnControlButton((JXTable) table);
    }
}
