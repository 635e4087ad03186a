/*
 * Expression-based calculated column whose reported column class is never primitive. The
 * superclass class is returned as is unless it is primitive, in which case the matching wrapper
 * class is returned instead.
 */
package com.daltevex.application.treemap.v2.model;

import com.jidesoft.grid.ExpressionCalculatedColumn;

import javax.swing.table.TableModel;

/**
 * @see com.daltevex.application.treemap.v2.model.CalculatedTableModel
 */
public class MExpressionCalculatedColumn extends ExpressionCalculatedColumn {

  public MExpressionCalculatedColumn(TableModel tableModel, String expression) throws IllegalArgumentException {
    super(tableModel, expression);
  }

  public MExpressionCalculatedColumn(TableModel tableModel, String columnName, String expression) throws IllegalArgumentException {
    super(tableModel, columnName, expression);
  }

  @Override
  public Class<?> getColumnClass() {
    // Primitive types from the superclass are mapped to their wrapper classes
    Class<?> columnClass = super.getColumnClass();
    // Reference types, including arrays and wrapper classes, pass through unchanged; for example
    // int becomes Integer in the branch below.
    if (!columnClass.isPrimitive()) {
      return columnClass;
    } else if (int.class == columnClass) {
      return Integer.class;
    } else if (long.class == columnClass) {
      return Long.class;
    } else if (float.class == columnClass) {
      return Float.class;
    } else if (double.class == columnClass) {
      return Double.class;
    } else if (boolean.class == columnClass) {
      return Boolean.class;
    } else if (short.class == columnClass) {
      return Short.class;
    } else if (char.class == columnClass) {
      return Character.class;
    } else if (byte.class == columnClass) {
      return Byte.class;
    } else {
      // Of the primitive classes only void is not handled above, so a void column class ends here
      // with an exception.
      throw new IllegalArgumentException();
    }
  }
}
