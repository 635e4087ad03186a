package com.daltevex.application.treemap.v2.model;

import com.jidesoft.grid.CalculatedColumn;

import javax.swing.table.TableModel;

/**
 * Provides calculated columns in a table model.
 * 
 * @see com.daltevex.application.treemap.v2.model.DefaultCalculatedTableModel
 */
public interface CalculatedTableModel extends TableModel {

  CalculatedColumn getCalculatedColumnAt(int columnIndex);

  /**
   * Add all current table's columns to the calculated table.
   *
   * @see com.jidesoft.grid.CalculatedColumn
   */
  void addAllColumns();

  void addColumn(CalculatedColumn column);

  /**
   * Call after changing a column already added, so listeners pick up its new definition without
   * re-adding it.
   */
  void modifyColumn(CalculatedColumn column);

  void removeColumn(CalculatedColumn column);

}
