// Stands in for the commercial JIDE class of the same name, with the members that TreeMap's code uses.
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Table model over a source TableModel whose columns are {@link CalculatedColumn}s: copies of
 * source columns (see {@link #addAllColumns()}) and computed columns such as
 * {@link ExpressionCalculatedColumn}s. Rows are the rows of the source model.
 * <p>
 * Adding and removing columns fires no event: callers fire {@code fireTableStructureChanged()}
 * once they are done, so several columns can be added with one notification. Changes of the
 * source model are passed on to this model's listeners.
 */
public class CalculatedTableModel extends AbstractTableModel {

    private final TableModel sourceModel;

    private final List<CalculatedColumn> columns = new ArrayList<>();

    public CalculatedTableModel(TableModel sourceModel) {
        this.sourceModel = sourceModel;
        sourceModel.addTableModelListener(this::sourceChanged);
    }

    /**
     * Appends one column per column of the source model, each showing that source column as is.
     */
    public void addAllColumns() {
        for (int i = 0; i < sourceModel.getColumnCount(); i++) {
            columns.add(new SourceColumn(i));
        }
    }

    /**
     * Appends the column after the existing ones.
     */
    public void addColumn(CalculatedColumn column) {
        columns.add(column);
    }

    public void removeColumn(CalculatedColumn column) {
        columns.remove(column);
    }

    public CalculatedColumn getCalculatedColumnAt(int columnIndex) {
        return columns.get(columnIndex);
    }

    @Override
    public int getRowCount() {
        return sourceModel.getRowCount();
    }

    @Override
    public int getColumnCount() {
        return columns.size();
    }

    @Override
    public String getColumnName(int columnIndex) {
        return columns.get(columnIndex).getColumnName();
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return columns.get(columnIndex).getColumnClass();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return columns.get(columnIndex).getValueAt(rowIndex);
    }

    /**
     * Row changes of the source apply to every column here (calculated columns may depend on any
     * source column); a structure change of the source is passed on as a structure change.
     */
    private void sourceChanged(TableModelEvent e) {
        if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
            fireTableStructureChanged();
        } else {
            fireTableChanged(new TableModelEvent(this, e.getFirstRow(), e.getLastRow(), TableModelEvent.ALL_COLUMNS, e.getType()));
        }
    }

    /**
     * A column showing one column of the source model.
     */
    private final class SourceColumn implements CalculatedColumn {

        private final int sourceIndex;

        SourceColumn(int sourceIndex) {
            this.sourceIndex = sourceIndex;
        }

        @Override
        public String getColumnName() {
            return sourceModel.getColumnName(sourceIndex);
        }

        @Override
        public Class<?> getColumnClass() {
            return sourceModel.getColumnClass(sourceIndex);
        }

        @Override
        public Object getValueAt(int rowIndex) {
            return sourceModel.getValueAt(rowIndex, sourceIndex);
        }
    }
}
