// Stands in for the commercial JIDE class of the same name, with the members that TreeMap's code uses.
package com.jidesoft.grid;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Panel listing the columns of a {@link CalculatedTableModel} (name, class and, for expression
 * columns, the expression) with fields to define an {@link ExpressionCalculatedColumn} and
 * buttons to add it, replace the selected expression column with it, or remove the selected
 * expression columns. Source columns cannot be replaced or removed. An expression that does not
 * parse is reported under the fields and changes nothing.
 * <p>
 * The components are built by {@link #lazyInitialize()}. The calculated table model is not told
 * about changes by this panel: its subclasses or callers fire the events (see
 * {@link CalculatedTableModel}).
 */
public class CalculatedTableModelColumnEditor extends JPanel {

    private final CalculatedTableModel calculatedTableModel;

    private final ColumnsModel columnsModel = new ColumnsModel();

    private final JTable columnsTable = new JTable(columnsModel);

    private final JTextField nameField = new JTextField(20);

    private final JTextField expressionField = new JTextField(40);

    private final JLabel messageLabel = new JLabel(" ");

    private boolean initialized;

    /**
     * @param tableModel the CalculatedTableModel whose columns are edited
     */
    public CalculatedTableModelColumnEditor(TableModel tableModel) {
        super(new BorderLayout());
        calculatedTableModel = (CalculatedTableModel) tableModel;
        calculatedTableModel.addTableModelListener(e -> columnsModel.fireTableDataChanged());
    }

    /**
     * Builds the components the first time it is called.
     */
    public void lazyInitialize() {
        if (initialized) {
            return;
        }
        initialized = true;

        columnsTable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        columnsTable.getSelectionModel().addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) {
                showSelectedColumn();
            }
        });
        add(new JScrollPane(columnsTable), BorderLayout.CENTER);

        JPanel form = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.anchor = GridBagConstraints.LINE_START;
        c.gridy = 0;
        form.add(new JLabel("Name:"), c);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        form.add(nameField, c);
        c.gridy = 1;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        form.add(new JLabel("Expression:"), c);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        form.add(expressionField, c);
        c.gridy = 2;
        c.gridwidth = 2;
        form.add(new JLabel("Refer to columns by name in brackets, e.g. [Profits] / [Assets]"), c);
        c.gridy = 3;
        form.add(messageLabel, c);

        JButton addButton = new JButton("Add");
        addButton.addActionListener(e -> addColumn());
        JButton replaceButton = new JButton("Replace");
        replaceButton.addActionListener(e -> replaceColumn());
        JButton removeButton = new JButton("Remove");
        removeButton.addActionListener(e -> removeColumns());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        buttons.add(addButton);
        buttons.add(replaceButton);
        buttons.add(removeButton);

        JPanel south = new JPanel(new BorderLayout());
        south.add(form, BorderLayout.CENTER);
        south.add(buttons, BorderLayout.PAGE_END);
        add(south, BorderLayout.PAGE_END);
    }

    private void showSelectedColumn() {
        int[] rows = columnsTable.getSelectedRows();
        if (rows.length == 1 && calculatedTableModel.getCalculatedColumnAt(rows[0]) instanceof ExpressionCalculatedColumn) {
            ExpressionCalculatedColumn column = (ExpressionCalculatedColumn) calculatedTableModel.getCalculatedColumnAt(rows[0]);
            nameField.setText(column.getColumnName());
            expressionField.setText(column.getExpressionString());
        }
        messageLabel.setText(" ");
    }

    private void addColumn() {
        ExpressionCalculatedColumn column = createColumn();
        if (column != null) {
            calculatedTableModel.addColumn(column);
            columnsModel.fireTableDataChanged();
        }
    }

    /**
     * Removes the one selected expression column and adds the new definition at the end.
     */
    private void replaceColumn() {
        int[] rows = columnsTable.getSelectedRows();
        if (rows.length != 1 || !(calculatedTableModel.getCalculatedColumnAt(rows[0]) instanceof ExpressionCalculatedColumn)) {
            messageLabel.setText("Select one expression column to replace.");
            return;
        }
        ExpressionCalculatedColumn column = createColumn();
        if (column != null) {
            calculatedTableModel.removeColumn(calculatedTableModel.getCalculatedColumnAt(rows[0]));
            calculatedTableModel.addColumn(column);
            columnsModel.fireTableDataChanged();
        }
    }

    private void removeColumns() {
        int[] rows = columnsTable.getSelectedRows();
        // Collected before removing, as removing shifts the later indexes.
        CalculatedColumn[] selected = new CalculatedColumn[rows.length];
        for (int i = 0; i < rows.length; i++) {
            selected[i] = calculatedTableModel.getCalculatedColumnAt(rows[i]);
        }
        for (CalculatedColumn column : selected) {
            if (column instanceof ExpressionCalculatedColumn) {
                calculatedTableModel.removeColumn(column);
            }
        }
        columnsModel.fireTableDataChanged();
    }

    /**
     * The column defined by the fields, or null (with the reason shown) when they define none.
     */
    private ExpressionCalculatedColumn createColumn() {
        String name = nameField.getText().trim();
        String expression = expressionField.getText().trim();
        if (name.isEmpty()) {
            messageLabel.setText("Enter a name.");
            return null;
        }
        try {
            ExpressionCalculatedColumn column = new ExpressionCalculatedColumn(calculatedTableModel, name, expression);
            messageLabel.setText(" ");
            return column;
        } catch (IllegalArgumentException e) {
            messageLabel.setText(e.getMessage());
            return null;
        }
    }

    /**
     * One row per column of the calculated table model.
     */
    private final class ColumnsModel extends AbstractTableModel {

        private final String[] names = {"Name", "Type", "Expression"};

        @Override
        public int getRowCount() {
            return calculatedTableModel.getColumnCount();
        }

        @Override
        public int getColumnCount() {
            return names.length;
        }

        @Override
        public String getColumnName(int column) {
            return names[column];
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            CalculatedColumn column = calculatedTableModel.getCalculatedColumnAt(rowIndex);
            switch (columnIndex) {
                case 0:
                    return column.getColumnName();
                case 1:
                    return column.getColumnClass().getSimpleName();
                default:
                    return column instanceof ExpressionCalculatedColumn ? ((ExpressionCalculatedColumn) column).getExpressionString() : "";
            }
        }
    }
}
