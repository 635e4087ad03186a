// Stands in for the commercial JIDE class of the same name, with the members that TreeMap's code uses.
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.table.TableModel;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;
import net.objecthunter.exp4j.ValidationResult;

/**
 * Calculated column whose value is an arithmetic expression over other columns of a table model,
 * referenced by name in brackets, e.g. {@code "[Profits] / [Assets]"}. Each bracketed name becomes
 * an exp4j variable; the usual operators and functions of exp4j are available.
 * <p>
 * Columns are looked up by name in the table model each time a value is computed, so the
 * expression keeps working when columns are added or removed before the ones it uses. A row
 * whose referenced values are not all numbers, or whose arithmetic fails (division by zero),
 * gives {@code null}.
 */
public class ExpressionCalculatedColumn implements CalculatedColumn {

    private static final Pattern COLUMN_REFERENCE = Pattern.compile("\\[([^\\[\\]]*)\\]");

    private static final String VARIABLE_PREFIX = "_c";

    private final TableModel tableModel;

    private final String columnName;

    private final String expressionString;

    /** Distinct column names in the order of their variables _c0, _c1, ... */
    private final List<String> referencedColumns = new ArrayList<>();

    private final Expression expression;

    /**
     * A column named after its expression.
     *
     * @throws IllegalArgumentException if the expression cannot be parsed or names a column the
     *                                  table model does not have
     */
    public ExpressionCalculatedColumn(TableModel tableModel, String expression) {
        this(tableModel, expression, expression);
    }

    /**
     * @throws IllegalArgumentException if the expression cannot be parsed or names a column the
     *                                  table model does not have
     */
    public ExpressionCalculatedColumn(TableModel tableModel, String columnName, String expression) {
        this.tableModel = tableModel;
        this.columnName = columnName;
        this.expressionString = expression;

        StringBuilder translated = new StringBuilder();
        Matcher matcher = COLUMN_REFERENCE.matcher(expression);
        while (matcher.find()) {
            String name = matcher.group(1);
            if (findColumn(name) < 0) {
                throw new IllegalArgumentException("Unknown column [" + name + "] in expression " + expression);
            }
            int variable = referencedColumns.indexOf(name);
            if (variable < 0) {
                variable = referencedColumns.size();
                referencedColumns.add(name);
            }
            matcher.appendReplacement(translated, " " + VARIABLE_PREFIX + variable + " ");
        }
        matcher.appendTail(translated);

        ExpressionBuilder builder = new ExpressionBuilder(translated.toString());
        for (int i = 0; i < referencedColumns.size(); i++) {
            builder.variable(VARIABLE_PREFIX + i);
        }
        // exp4j reports unknown names, bad characters and unbalanced parentheses as
        // IllegalArgumentException while building, and misplaced operators only on validation.
        this.expression = builder.build();
        ValidationResult validation = this.expression.validate(false);
        if (!validation.isValid()) {
            throw new IllegalArgumentException("Invalid expression " + expression + ": " + validation.getErrors());
        }
    }

    @Override
    public String getColumnName() {
        return columnName;
    }

    /**
     * {@code double.class}: exp4j evaluates to a primitive double.
     */
    @Override
    public Class<?> getColumnClass() {
        return double.class;
    }

    /**
     * The expression as given, with its bracketed column names.
     */
    public String getExpressionString() {
        return expressionString;
    }

    /**
     * The expression evaluated over the row's values of the referenced columns, as a Double, or
     * {@code null} when a referenced value is not a number or the arithmetic fails.
     * Synchronized because the one parsed expression holds the variable values.
     */
    @Override
    public synchronized Object getValueAt(int rowIndex) {
        for (int i = 0; i < referencedColumns.size(); i++) {
            int column = findColumn(referencedColumns.get(i));
            Object value = column < 0 ? null : tableModel.getValueAt(rowIndex, column);
            if (!(value instanceof Number)) {
                return null;
            }
            expression.setVariable(VARIABLE_PREFIX + i, ((Number) value).doubleValue());
        }
        try {
            return expression.evaluate();
        } catch (ArithmeticException e) {
            return null;
        }
    }

    private int findColumn(String name) {
        for (int i = 0; i < tableModel.getColumnCount(); i++) {
            if (name.equals(tableModel.getColumnName(i))) {
                return i;
            }
        }
        return -1;
    }
}
