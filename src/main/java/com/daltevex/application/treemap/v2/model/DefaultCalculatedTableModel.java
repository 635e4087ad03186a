/*
 * Wraps a source table model in the JIDE calculated table model, adds every source column when
 * constructed, and fires a structure-changed event after each add, modify or remove, so attached
 * views rebuild their columns.
 */
package com.daltevex.application.treemap.v2.model;

import com.jidesoft.grid.CalculatedColumn;

import javax.swing.table.TableModel;

public class DefaultCalculatedTableModel extends com.jidesoft.grid.CalculatedTableModel implements CalculatedTableModel {

  public DefaultCalculatedTableModel(TableModel tableModel) {
    super(tableModel);
    addAllColumns();
  }

  @Override
  public void addAllColumns() {
    super.addAllColumns();
    fireTableStructureChanged();
  }

  @Override
  public void addColumn(CalculatedColumn column) {
    super.addColumn(column);
    fireTableStructureChanged();
  }

  /**
   * Leaves the column list untouched and only tells listeners to re-read the structure.
   */
  public void modifyColumn(CalculatedColumn column) {
    fireTableStructureChanged();
  }

  @Override
  public void removeColumn(CalculatedColumn column) {
    super.removeColumn(column);
    fireTableStructureChanged();
  }
}
