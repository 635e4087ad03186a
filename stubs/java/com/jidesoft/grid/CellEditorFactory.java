// Stand-in for the commercial JIDE class com.jidesoft.grid.CellEditorFactory: creates a cell editor for a registered value class.
package com.jidesoft.grid;

import javax.swing.CellEditor;

/**
 * Creates the cell editor used each time a cell of the registered value class and context is
 * edited (see {@link CellEditorManager}); the editor must be a {@link javax.swing.table.TableCellEditor}
 * to edit table cells.
 */
public interface CellEditorFactory {

    CellEditor create();
}
