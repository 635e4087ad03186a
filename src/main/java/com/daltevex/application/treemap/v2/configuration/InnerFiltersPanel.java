/*
 * Holds one filter control per table column of the tree map model and writes their verdicts into
 * the model's filter. filterPanels is indexed by column, with null where a column's type gets no
 * control. A numeric column with a known minimum and maximum gets a range slider. A comparable
 * column that is not an array, temporal or geometry type gets a categorical panel. applyFilters
 * walks the tree and records each panel's verdict per node; a table change rebuilds the controls,
 * and a group-by change clears the recorded results.
 */
package com.daltevex.application.treemap.v2.configuration;

import com.jidesoft.utils.TypeUtils;
import com.daltevex.layoutmanager.MinimumProportionalConstraint;
import com.daltevex.layoutmanager.PreferredProportionalConstraint;
import com.daltevex.layoutmanager.VerticalProportionalLayoutManager;
import com.daltevex.treemap.TreeMapEvent;
import com.daltevex.treemap.TreeMapField;
import com.daltevex.treemap.TreeMapListener;
import com.daltevex.treemap.v2.model.AbstractMTreeMapNode;
import com.daltevex.treemap.v2.model.MTreeMapModel;
import com.vividsolutions.jts.geom.Geometry;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

class InnerFiltersPanel extends JPanel {
    /**
     * Kept aligned with the table columns; a null entry holds the place of a column without a
     * control.
     */
    private final List<FilterPanel> filterPanels = new ArrayList<FilterPanel>();
    private MTreeMapModel<AbstractMTreeMapNode> model;

    public InnerFiltersPanel() {
        setLayout(new VerticalProportionalLayoutManager());
    }

    public void setModel(final MTreeMapModel<AbstractMTreeMapNode> model) {
        this.model = model;
        rebuildFilters(model);

        // A listener is added on each setModel call. A table change clears the old results, builds
        // controls for the new columns and applies them.
        model.addListener(new TreeMapListener() {
            @Override
            public void tableModelChanged() {
                clearFilters(model);
                rebuildFilters(model);
                applyFilters();
            }

            @Override
            public void treeMapChanged(TreeMapEvent event) {
                // A group-by change clears the recorded results, and clearFilters then applies
                // every panel again.
                if (event.isGroupByChanged()) {
                    clearFilters(model);
                    return;
                }
            }
        });

        applyFilters();
    }

    private void clearFilters(MTreeMapModel<AbstractMTreeMapNode> model) {
        for (int i = 0; i < filterPanels.size(); i++) {
            FilterPanel filterPanel = filterPanels.get(i);
            // Each panel is the key under which its results are stored in the model's filter, so
            // clearing by panel removes just that panel's verdicts.
            if (filterPanel != null) {
                model.getFilter().clearFilter(filterPanel);
            }
        }
        applyFilters();
    }

    private void rebuildFilters(MTreeMapModel<AbstractMTreeMapNode> model) {
        // Old components are removed first, so each call leaves one control per eligible column.
        removeAll();
        filterPanels.clear();
        for (int i = 0; i < model.getTableModel().getColumnCount(); i++) {
            final TreeMapField field = model.getTreeMapField(i);
            // A slider needs both bounds. A numeric column with a null minimum or maximum falls
            // through to the type checks below.
            if (TypeUtils.isNumericType(field.getType()) && model.getNumericMax(field) != null && model.getNumericMin(field) != null) {
                final RangeSliderFilterPanel filterPanel = new RangeSliderFilterPanel(this, model, field, i);
                this.add(filterPanel, new MinimumProportionalConstraint(0, 0, 6, 0));
                filterPanels.add(filterPanel);
            } else if (field.getType().isArray() || TypeUtils.isTemporalType(field.getType()) || !Comparable.class.isAssignableFrom(field.getType()) || Geometry.class.isAssignableFrom(field.getType())) {
                // Placeholder that keeps list index i equal to column i.
                filterPanels.add(null);
            } else {
                final CategoricalFilterPanel filterPanel = new CategoricalFilterPanel(this, model, field);
                this.add(filterPanel, new PreferredProportionalConstraint(0, 0, 6, 0));
                filterPanels.add(filterPanel);
            }
        }
    }

    public void applyFilters() {
        // Nothing is filtered until a model with a root exists.
        if (model == null || model.getRoot() == null) {
            return;
        }

        for (int i = 0; i < filterPanels.size(); i++) {
            FilterPanel filterPanel = filterPanels.get(i);
            if (filterPanel != null) {
                for (AbstractMTreeMapNode node : model.breadthFirstIterator(model.getRoot())) {
                    // Only nodes whose row index is zero or greater are tested; the others are
                    // skipped.
                    if (node.getRow() >= 0) {
                        Boolean filtered = filterPanel.applyFilters(model.getTableModel().getValueAt(node.getRow(), i));
                        // A null verdict means unknown and leaves that node's stored result for
                        // this panel unchanged.
                        if (filtered != null) {
                            model.getFilter().setFiltered(node, filtered, filterPanel);
                        }
                    }
                }
            }
        }
    }

    public void setFilterVisible(int index, boolean visible) {
        // An index outside the column count throws from the list lookup.
        FilterPanel filterPanel = filterPanels.get(index);
        if (filterPanel != null) {
            filterPanel.setVisible(visible);
        }
    }

    public void setCategoricalFilter(int index, Object[] values) {
        FilterPanel filterPanel = filterPanels.get(index);
        // Ignored when the column has no control or has a control of the other kind.
        if (filterPanel != null && filterPanel instanceof CategoricalFilterPanel) {
            ((CategoricalFilterPanel) filterPanel).setFilter(values);
        }
    }

    public void setNumericalFilter(int index, double min, double max) {
        FilterPanel filterPanel = filterPanels.get(index);
        if (filterPanel != null && filterPanel instanceof RangeSliderFilterPanel) {
            ((RangeSliderFilterPanel) filterPanel).setValueRange(min, max);
        }
    }
}
