// Stand-in for the commercial JIDE class com.jidesoft.grid.CellEditorManager: global registry of cell editor factories per value class and EditorContext.
package com.jidesoft.grid;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverterManager;

import java.awt.Color;
import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.CellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

/**
 * Global registry of cell editor factories per value class and optional {@link EditorContext};
 * {@link JideTable}s ask it for a fresh editor whenever a cell is edited. Lookups follow the same
 * rules as {@link CellRendererManager} (context first, then no context; class, then supertypes).
 */
public class CellEditorManager {

    private static final Map<EditorContext, Map<Class<?>, CellEditorFactory>> FACTORIES = new HashMap<>();

    private CellEditorManager() {
    }

    /**
     * Registers the default editors: a text field converting the text to the cell's class with the
     * cell's converter context, a check box for Booleans and a colour combo box for Colors.
     */
    public static void initDefaultEditor() {
        ObjectConverterManager.initDefaultConverter();
        registerEditor(Object.class, ConverterCellEditor::new);
        registerEditor(Boolean.class, () -> new DefaultCellEditor(new BooleanCheckBoxCellRenderer()));
        registerEditor(Color.class, ColorCellEditor::new);
    }

    public static void registerEditor(Class<?> type, CellEditorFactory factory) {
        registerEditor(type, factory, null);
    }

    /**
     * Registers an editor factory for values of the type in cells with the given context (null: no context).
     */
    public static void registerEditor(Class<?> type, CellEditorFactory factory, EditorContext context) {
        FACTORIES.computeIfAbsent(context, c -> new HashMap<>()).put(type, factory);
    }

    /**
     * Creates an editor for a value class in a context, or returns null when no factory is
     * registered or the factory does not make a table cell editor.
     */
    public static TableCellEditor getEditor(Class<?> type, EditorContext context) {
        final CellEditorFactory factory = CellRendererManager.lookup(FACTORIES, type, context);
        final CellEditor editor = factory == null ? null : factory.create();
        return editor instanceof TableCellEditor ? (TableCellEditor) editor : null;
    }

    /**
     * Text field editor that shows the value as text and turns the edited text back into a value of
     * the cell's class, both with the cell's converter context. Text that cannot be converted keeps
     * the editor open with a red border.
     */
    private static final class ConverterCellEditor extends DefaultCellEditor {

        private Class<?> type;
        private ConverterContext context;

        ConverterCellEditor() {
            super(new JTextField());
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            final TableModel model = table.getModel();
            final int modelRow = table.convertRowIndexToModel(row);
            final int modelColumn = table.convertColumnIndexToModel(column);
            if (model instanceof ContextSensitiveTableModel) {
                type = ((ContextSensitiveTableModel) model).getCellClassAt(modelRow, modelColumn);
                context = ((ContextSensitiveTableModel) model).getConverterContextAt(modelRow, modelColumn);
            } else {
                type = model.getColumnClass(modelColumn);
                context = null;
            }
            final JTextField field = (JTextField) getComponent();
            field.setBorder(BorderFactory.createLineBorder(Color.BLACK));
            field.setText(value == null ? "" : ObjectConverterManager.toString(value, type, context));
            return field;
        }

        @Override
        public Object getCellEditorValue() {
            final String text = ((JTextField) getComponent()).getText();
            if (type == null || type == String.class || type == Object.class) {
                return text;
            }
            return text.isEmpty() ? null : ObjectConverterManager.fromString(text, type, context);
        }

        @Override
        public boolean stopCellEditing() {
            final String text = ((JTextField) getComponent()).getText();
            if (!text.isEmpty() && getCellEditorValue() == null) {
                ((JTextField) getComponent()).setBorder(BorderFactory.createLineBorder(Color.RED));
                return false;
            }
            return super.stopCellEditing();
        }
    }
}
