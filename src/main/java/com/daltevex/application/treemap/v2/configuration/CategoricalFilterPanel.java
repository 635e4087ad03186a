/*
 * Builds a filter for one field: fills a multi-select drop-down with the model's values for that
 * field, copies the checked items into a set, and asks the enclosing filters panel to re-filter
 * each time the selection changes. applyFilters(Object) then hides any object not in that set, and
 * hides nothing while the set is empty.
 */
package com.daltevex.application.treemap.v2.configuration;

import com.jidesoft.combobox.MultiSelectListComboBox;
import com.jidesoft.swing.JideBoxLayout;
import com.daltevex.jide.MMultiSelectListComboBox;
import com.daltevex.treemap.TreeMapField;
import com.daltevex.treemap.v2.model.MTreeMapModel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class CategoricalFilterPanel extends FilterPanel {

    /**
     * Items last read from the drop-down; an empty set means this filter hides nothing.
     */
    private Set selectedValues;
    private MMultiSelectListComboBox selectList;
    private DefaultComboBoxModel model;
    private MTreeMapModel treeMapModel;
    private InnerFiltersPanel filtersPanel;

    public CategoricalFilterPanel(InnerFiltersPanel filtersPanel, MTreeMapModel treeMapModel, TreeMapField variable) {
        this.filtersPanel = filtersPanel;
        this.treeMapModel = treeMapModel;
        selectedValues = new HashSet();

        final String variableName = variable.getName();
        // A zero minimum size lets the box layout squeeze the label narrower than its text; the
        // tooltip still shows the full field name.
        final JLabel l = new JLabel(variableName) {
            @Override
            public Dimension getMinimumSize() {
                return new Dimension(0, 0);
            }
        };
        l.setToolTipText(variableName);
        l.setHorizontalAlignment(JLabel.CENTER);

        model = new DefaultComboBoxModel();
        selectList = new MMultiSelectListComboBox(true);

        selectList.setModel(model);
        selectList.setEditable(false);

        selectList.setPopupType(MultiSelectListComboBox.DROPDOWN);
        selectList.setStretchToFit(true);
        selectList.setUpdateOnChange(true);

        // Values are added before any listener is attached, so filling the list does not trigger a
        // refresh.
        addValues(selectList, variable);

        // Clearing the selection starts the panel with no filter, and this also runs before the
        // listeners exist, so applyFilters is not called.
        selectList.setSelectedItem(null);

        // DefaultComboBoxModel reports a selection change as contentsChanged, so only that
        // callback re-reads the selection.
        model.addListDataListener(new ListDataListener() {
            @Override
            public void intervalAdded(ListDataEvent e) {
            }

            @Override
            public void intervalRemoved(ListDataEvent e) {
            }

            @Override
            public void contentsChanged(ListDataEvent e) {
                refreshFilter();
            }
        });

        selectList.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                refreshFilter();
            }
        });

        setLayout(new JideBoxLayout(this, JideBoxLayout.Y_AXIS));
        add(l, JideBoxLayout.FIX);
        add(selectList, JideBoxLayout.FLEXIBLE);
    }

    private void refreshFilter() {
        Object[] items = selectList.getSelectedObjects();

        // The set is rebuilt from scratch before filtersPanel.applyFilters runs, so any
        // applyFilters(Object) call it makes sees the new selection.
        selectedValues.clear();
        for (Object item : items) {
            selectedValues.add(item);
        }

        filtersPanel.applyFilters();
    }

    public void setFilter(Object[] values) {
        // The selection is set on the model, then refreshFilter is called directly so the set and
        // the panel's filtering follow the new values.
        selectList.getModel().setSelectedItem(values);
        refreshFilter();
    }

    @Override
    public Boolean applyFilters(Object object) {
        // true means hide; with {"A","B"} selected, "A" returns false and "C" returns true.
        Boolean hide = false;
        if (selectedValues.size() > 0) {
            hide = selectedValues.contains(object) ? false : true;
        }
        return hide;
    }

    void addValues(MMultiSelectListComboBox selectList, TreeMapField variable) {
        // Entries appear in the order getValues returns them.
        for (Object value : treeMapModel.getValues(variable)) {
            model.addElement(value);
        }
    }

}
