/*
 * Holds the state a tree plot needs on top of an MTreeMapModel: which fields go on the X and Y
 * axes, and combo box models for choosing them. Both combo box models offer only fields whose type
 * is numeric or temporal, and each is bound to the matching single selection. The constructor
 * takes the default axes from the table's first two Number columns. Every other accessor forwards
 * to the wrapped tree map model, so probing, selection, filter, search, settings and numeric
 * ranges are shared with it.
 */
package com.daltevex.application.treemap.v2.presentation.implementation.treeplot.model;

import com.jidesoft.utils.TypeUtils;
import com.daltevex.filter.MutableFilter;
import com.daltevex.hierarchy.Condition;
import com.daltevex.selection.MutableSelection;
import com.daltevex.selection.MutableSingleSelection;
import com.daltevex.selection.Selection;
import com.daltevex.selection.implementation.SimpleSingleSelection;
import com.daltevex.treemap.NoTreeMapField;
import com.daltevex.treemap.TreeMapField;
import com.daltevex.treemap.TreeMapSettings;
import com.daltevex.treemap.v2.model.MTreeMapModel;
import com.daltevex.treemap.v2.swing.VariablesComboBoxModel;

import javax.swing.ComboBoxModel;
import javax.swing.table.TableModel;

/**
 * The tree plot model.
 *
 */
public class TreePlotModel<N> {

    // TreeMapModel
    private final MTreeMapModel<N> treeMapModel;

    // The field for the X-axis
    private final MutableSingleSelection<TreeMapField> xVariable = new SimpleSingleSelection<TreeMapField>(new NoTreeMapField());
    // The field for the Y-axis
    private final MutableSingleSelection<TreeMapField> yVariable = new SimpleSingleSelection<TreeMapField>(new NoTreeMapField());

    /**
     * Built once in the constructor over xVariable and yVariable respectively.
     */
    private final ComboBoxModel xComboBoxModel;
    private final ComboBoxModel yComboBoxModel;

    public TreePlotModel(MTreeMapModel<N> treeMapModel) {
        this.treeMapModel = treeMapModel;
        xComboBoxModel = new VariablesComboBoxModel<TreeMapField>(treeMapModel, xVariable, false, new Condition<TreeMapField>() {
            public boolean isNumeric(TreeMapField field) {
                // Temporal types count as acceptable too, so date or time fields are offered
                // alongside numbers.
                if (TypeUtils.isNumericType(field.getType())) {
                    return true;
                } else if (TypeUtils.isTemporalType(field.getType())) {
                    return true;
                }
                return false;
            }

            @Override
            public boolean accept(TreeMapField o) {
                return isNumeric(o);
            }
        });
        // The same test as for X, in a separate anonymous instance.
        yComboBoxModel = new VariablesComboBoxModel<TreeMapField>(treeMapModel, yVariable, false, new Condition<TreeMapField>() {
            public boolean isNumeric(TreeMapField field) {
                if (TypeUtils.isNumericType(field.getType())) {
                    return true;
                } else if (TypeUtils.isTemporalType(field.getType())) {
                    return true;
                }
                return false;
            }

            @Override
            public boolean accept(TreeMapField o) {
                return isNumeric(o);
            }
        });

        // Set the default X- and Y-axis variables
        TreeMapField xField = null;
        TreeMapField yField = null;
        // The default scan checks only Number subclasses, so temporal columns never become
        // defaults even though the combo boxes offer them. Example: column classes String,
        // Integer, Double, Long give X from column 1 and Y from column 2, then the loop stops.
        for (int i = 0; i < getTableModel().getColumnCount(); i++) {
            if (Number.class.isAssignableFrom(getTableModel().getColumnClass(i))) {
                // A second Number column goes to Y and ends the scan; the first one falls through
                // to set xField.
                if (xField != null) {
                    // The field is looked up with the same index as the table column.
                    yField = treeMapModel.getTreeMapField(i);
                    break;
                }
                xField = treeMapModel.getTreeMapField(i);
            }
        }
        // This replaces the initial NoTreeMapField. With one Number column, Y is set to null; with
        // none, both are set to null.
        xVariable.setSelected(xField);
        yVariable.setSelected(yField);

    }

    public MTreeMapModel<N> getTreeMapModel() {
        return treeMapModel;
    }

    /**
     * The table model is read through on each call and not cached, so the scan above queries it on
     * every iteration.
     */
    public TableModel getTableModel() {
        return treeMapModel.getTableModel();
    }

    public MutableSingleSelection<TreeMapField> getXVariable() {
        return xVariable;
    }

    public MutableSingleSelection<TreeMapField> getYVariable() {
        return yVariable;
    }

    public ComboBoxModel getXComboBoxModel() {
        return xComboBoxModel;
    }

    public ComboBoxModel getYComboBoxModel() {
        return yComboBoxModel;
    }

    /**
     * An unchecked cast of whatever the tree map model reports as its root.
     */
    public N getCurrentRoot()                         {
         return (N) treeMapModel.getCurrentRoot();
     }

     public MutableSingleSelection<N> getProbing() {
         return treeMapModel.getProbingSelection();
     }

     /**
      * Highlighting is returned as a plain Selection, while probing and selection come back
      * mutable.
      */
     public Selection<N> getHighlighting() {
         return treeMapModel.getHighlightingSelection();
     }

     public MutableSelection<N> getSelection() {
         return treeMapModel.getSelectionSelection();
     }

     public MutableFilter<N> getFilter() {
         return treeMapModel.getFilter();
     }

     public MutableFilter<N> getSearch() {
         return treeMapModel.getSearch();
     }

     public TreeMapSettings getSettings() {
         return treeMapModel.getSettings();
     }

    /**
     * Range queries go straight to the tree map model; this class keeps no cached min or max.
     */
    public Double getNumericMax(TreeMapField treeMapField) {
         return treeMapModel.getNumericMax(treeMapField);
     }

     public Double getNumericMin(TreeMapField treeMapField) {
         return treeMapModel.getNumericMin(treeMapField);
     }
}
