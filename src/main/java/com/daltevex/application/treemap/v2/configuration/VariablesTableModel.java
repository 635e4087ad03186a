/*
 * Presents the columns of the tree map's underlying table model as rows of a five-column settings
 * grid: name, simple type name, popup flag, tooltip-label flag and format pattern. Reads and
 * writes go straight through to the MTreeMapModel and its settings, so this model keeps no cell
 * data of its own. Any change in the underlying table fires a full refresh here, because adding or
 * removing a column there changes this table's row count.
 */
package com.daltevex.application.treemap.v2.configuration;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.ContextSensitiveTableModel;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.utils.TypeUtils;
import com.daltevex.treemap.v2.model.MTreeMapModel;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

class VariablesTableModel extends AbstractTableModel implements ContextSensitiveTableModel {
    /**
     * Source of every cell; a row index here is passed on as the column index of its table model
     * and to getTreeMapField.
     */
    private final MTreeMapModel treeMapModel;

    public VariablesTableModel(MTreeMapModel treeMapModel) {
        this.treeMapModel = treeMapModel;
        
        // Registered once for the life of this object; a full data-changed event is fired rather
        // than a finer one, because a structural change in the source shifts which row maps to
        // which column.
        treeMapModel.getTableModel().addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                fireTableDataChanged();
            }
        });
    }

    /**
     * Transposed: a source table with 3 columns yields 3 rows here.
     */
    public int getRowCount() {
        return treeMapModel.getTableModel().getColumnCount();
    }

    public int getColumnCount() {
        return 5;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        switch (columnIndex) {
            case 0: return treeMapModel.getTableModel().getColumnName(rowIndex);
            case 1: return treeMapModel.getTableModel().getColumnClass(rowIndex).getSimpleName();
            // The popup and label flags are looked up through the tree map field obtained from the
            // same row index.
            case 2: return treeMapModel.getSettings().getShowPopup(treeMapModel.getTreeMapField(rowIndex));
            case 3: return treeMapModel.getSettings().getFieldSettings(treeMapModel.getTreeMapField(rowIndex)).getShowTooltipLabel();
            case 4: return treeMapModel.getFormatPattern(rowIndex);
        }

        return null;
    }

    /**
     * Only columns 2 to 4 are written, so edits to Variable or Type are ignored; the casts rely on
     * the editors supplying the types declared by getColumnClass.
     */
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        switch (columnIndex) {
            case 2:
                treeMapModel.getSettings().setShowPopup(treeMapModel.getTreeMapField(rowIndex), (Boolean)value);
                break;
            case 3:
                treeMapModel.getSettings().getFieldSettings(treeMapModel.getTreeMapField(rowIndex)).setShowTooltipLabel((Boolean)value);
                break;
            case 4:
                treeMapModel.setFormatPattern(rowIndex, (String)value);
                break;
        }
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case 0: return String.class;
            case 1: return String.class;
            case 2: return Boolean.class;
            case 3: return Boolean.class;
            case 4: return String.class;
        }
        return null;
    }

    @Override
    public String getColumnName(int columnIndex) {
        switch (columnIndex) {
            case 0: return "Variable";
            case 1: return "Type";
            case 2: return "Popup";
            case 3: return "Label";
            case 4: return "Format";
        }
        return null;
    }

    /**
     * No per-cell converter or editor context is supplied, so cells are handled by the class that
     * getCellClassAt reports.
     */
    public ConverterContext getConverterContextAt(int rowIndex, int columnIndex) {
        return null;
    }

    public EditorContext getEditorContextAt(int rowIndex, int columnIndex) {
        return null;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        switch (columnIndex) {
            case 2: return true;
            // The label flag is editable only while the popup flag in the same row is on.
            case 3: return (Boolean)getValueAt(rowIndex, 2);
            case 4: {
                // Format is editable only for numeric or temporal source columns: an Integer
                // column is editable, a String column is not.
                Class valueClass = treeMapModel.getTableModel().getColumnClass(rowIndex);
                if (TypeUtils.isNumericType(valueClass) || TypeUtils.isTemporalType(valueClass)) return true;
                else return false;
            }
        }
        return false;
    }

    /**
     * Every row has the same cell classes that getColumnClass gives, and out-of-range columns give
     * null.
     */
    public Class<?> getCellClassAt(int rowIndex, int columnIndex) {
        switch (columnIndex) {
            case 0: return String.class;
            case 1: return String.class;
            case 2: return Boolean.class;
            case 3: return Boolean.class;
            case 4: return String.class;
        }
        return null;
    }
}
