// Stand-in for the commercial JIDE class com.jidesoft.grid.ContextSensitiveTableModel: a table model that tells, per cell, the value class and the converter and editor contexts.
package com.jidesoft.grid;

import com.jidesoft.converter.ConverterContext;

import javax.swing.table.TableModel;

/**
 * TableModel that tells, per cell, the value class and the contexts a {@link JideTable} uses to
 * pick the cell's renderer and editor (value class + {@link EditorContext}) and to format its value
 * ({@link ConverterContext}, e.g. one holding a {@link java.text.Format}). Indexes are model indexes.
 */
public interface ContextSensitiveTableModel extends TableModel {

    /**
     * Returns the converter context used to turn the cell value into text, or null for the default.
     */
    ConverterContext getConverterContextAt(int rowIndex, int columnIndex);

    /**
     * Returns the editor context used to pick the cell renderer and editor, or null for the default.
     */
    EditorContext getEditorContextAt(int rowIndex, int columnIndex);

    Class<?> getCellClassAt(int rowIndex, int columnIndex);
}
