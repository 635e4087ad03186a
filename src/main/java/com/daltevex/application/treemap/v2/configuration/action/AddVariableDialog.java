package com.daltevex.application.treemap.v2.configuration.action;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.daltevex.application.treemap.v2.model.CalculatedTableModel;
import com.daltevex.application.treemap.v2.model.MExpressionCalculatedColumn;

import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog defining a calculated variable by a name and an expression over other variables, named in
 * brackets. OK adds the variable to the calculated table model, or replaces the edited one; an
 * empty or taken name or a bad expression is reported in the dialog, which then stays open.
 */
public class AddVariableDialog extends JDialog {
    private final CalculatedTableModel calculatedTableModel;
    private final MExpressionCalculatedColumn calculatedColumn;

    private final JTextField nameField = new JTextField(20);
    private final JTextField expressionField = new JTextField(30);
    /**
     * A single space keeps the label's row height before any message is shown.
     */
    private final JLabel messageLabel = new JLabel(" ");

    public AddVariableDialog(CalculatedTableModel calculatedTableModel) {
        this(calculatedTableModel, null);
    }

    /**
     * @param calculatedColumn the variable to edit, null to add a new one
     */
    public AddVariableDialog(CalculatedTableModel calculatedTableModel, MExpressionCalculatedColumn calculatedColumn) {
        this.calculatedTableModel = calculatedTableModel;
        this.calculatedColumn = calculatedColumn;
        setTitle(calculatedColumn == null ? "Add Variable" : "Edit Variable");
        // Closing the window discards the dialog, as Cancel does. The model is left unchanged.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        if (calculatedColumn != null) {
            nameField.setText(calculatedColumn.getColumnName());
            expressionField.setText(calculatedColumn.getExpressionString());
        }
        buildUi();
    }

    /**
     * Adds the variable defined by name and expression to the model, replacing the edited column
     * when there is one (the new definition then comes last). Nothing changes when the name is
     * empty, already used by another column, or the expression does not parse or uses its own
     * variable.
     *
     * @param edited the column being edited, or null
     * @return null when done, otherwise the reason for refusing
     */
    static String apply(CalculatedTableModel model, MExpressionCalculatedColumn edited, String name, String expression) {
        // Only the name is trimmed here. The expression is trimmed when it is parsed.
        name = name.trim();
        if (name.isEmpty()) {
            return "Enter a name.";
        }
        for (int i = 0; i < model.getColumnCount(); i++) {
            // The edited column is skipped by identity, so an edit can keep its own name. Any
            // other column with the same name refuses it.
            if (name.equals(model.getColumnName(i)) && model.getCalculatedColumnAt(i) != edited) {
                return "A variable named " + name + " already exists.";
            }
        }
        // An edited column still exists while the new one is parsed, so a reference to its own
        // name would pass and loop forever once computed.
        if (expression.contains("[" + name + "]")) {
            return "The expression cannot use the variable it defines.";
        }
        final MExpressionCalculatedColumn column;
        try {
            // A parse error surfaces as IllegalArgumentException. Its message, if any, is shown to
            // the user.
            column = new MExpressionCalculatedColumn(model, name, expression.trim());
        } catch (IllegalArgumentException e) {
            return e.getMessage() != null ? e.getMessage() : "Invalid expression.";
        }
        // The old column is removed only after the new one was built, so any refusal leaves the
        // edited column in place.
        if (edited != null) {
            model.removeColumn(edited);
        }
        model.addColumn(column);
        return null;
    }

    private void buildUi() {
        final JPanel panel = new JPanel();
        panel.setLayout(new GridLayoutManager(5, 3, new Insets(8, 8, 8, 8), -1, -1));
        panel.add(new JLabel("Name:"), new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        panel.add(nameField, new GridConstraints(0, 1, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        panel.add(new JLabel("Expression:"), new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        panel.add(expressionField, new GridConstraints(1, 1, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        panel.add(new JLabel("Name variables in brackets, e.g. [Profits] / [Assets]"), new GridConstraints(2, 1, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        panel.add(messageLabel, new GridConstraints(3, 0, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));

        final JPanel buttons = new JPanel();
        buttons.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1));
        buttons.add(new Spacer(), new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null, 0, false));
        final JButton okButton = new JButton(new AbstractAction("OK") {
            public void actionPerformed(ActionEvent e) {
                // Raw field texts are passed; apply does the trimming. On an error the dialog
                // stays open with the message.
                final String error = apply(calculatedTableModel, calculatedColumn, nameField.getText(), expressionField.getText());
                if (error == null) {
                    dispose();
                } else {
                    messageLabel.setText(error);
                }
            }
        });
        buttons.add(okButton, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        buttons.add(new JButton(new AbstractAction("Cancel") {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        }), new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        panel.add(buttons, new GridConstraints(4, 0, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));

        // Enter in either field triggers OK.
        getRootPane().setDefaultButton(okButton);
        setContentPane(panel);
    }
}
