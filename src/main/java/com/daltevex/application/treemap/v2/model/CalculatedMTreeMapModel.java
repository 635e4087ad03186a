/*
 * Extends the tree-map model with access to a calculated table model, the original table model it
 * is built from, and a logo visibility flag.
 */
package com.daltevex.application.treemap.v2.model;

import com.daltevex.treemap.v2.model.MTreeMapModel;

import javax.swing.table.TableModel;

public interface CalculatedMTreeMapModel<N> extends MTreeMapModel<N> {

  CalculatedTableModel getCalculatedTableModel();

  TableModel getOriginalTableModel();

  boolean isLogoVisible();

  void setLogoVisible(boolean isLogoVisible); 

}
