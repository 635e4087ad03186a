/*
 * Builds the search-and-filter side panel and forwards user input to the current tree map model. A
 * quick filter field turns typed text into a search predicate on the model. A scroll pane shows
 * the per-column filter controls of the inner filters panel, and two check boxes write the
 * hide-search and hide-filter flags into the model's settings. Titles and labels come from a
 * properties model, when there is one, and are refreshed on its change events. setModel must be
 * called before text is typed or a check box toggled, because those handlers dereference the model
 * field.
 */
package com.daltevex.application.treemap.v2.configuration;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.jidesoft.filter.Filter;
import com.jidesoft.grid.QuickFilterField;
import com.daltevex.resources.ResourcesModel;
import com.daltevex.resources.properties.PropertiesEvent;
import com.daltevex.resources.properties.PropertiesListener;
import com.daltevex.resources.properties.PropertiesModel;
import com.daltevex.treemap.v2.model.MTreeMapModel;
import com.daltevex.util.Predicate;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class FiltersPanel {
    /**
     * Null until setModel is called. The search and check-box handlers read it when an event
     * arrives, so they act on whichever model was set last.
     */
    private MTreeMapModel model;
    private InnerFiltersPanel innerPanel;

    public FiltersPanel(ResourcesModel resourcesModel) {
        // Must run first, because it creates the panels, field and check boxes that the label
        // update and the listeners below use.
        initComponents();

        final PropertiesModel propertiesModel = resourcesModel.getPropertiesModel();
        if (propertiesModel != null) {
            propertiesModel.addPropertiesListener(new PropertiesListener() {
                @Override
                public void propertiesChanged(PropertiesEvent e) {
                    updateLabels(propertiesModel);
                }
            });
        }
        // Called once directly so labels come from the properties model at construction, not only
        // after the first change. With a null properties model it does nothing and the built-in
        // titles stay.
        updateLabels(propertiesModel);

        // The inner panel builds its filter controls only later, when setModel hands it a model.
        innerPanel = new InnerFiltersPanel();
        scrollPane.setViewportView(innerPanel);

        hideSearchedCheckBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Mirrors the check box into the settings on each item event. A programmatic
                // change through setHideSearched also ends up here.
                model.getSettings().getHideSearchResultsSelection().setSelected(hideSearchedCheckBox.isSelected());
            }
        });
        hideFilteredCheckBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                model.getSettings().getHideFilterResultsSelection().setSelected(hideFilteredCheckBox.isSelected());
            }
        });
    }

    public JPanel getMainPanel() {
        return mainPanel;
    }

    /**
     * Updates the model used by this panel's handlers and rebuilds the inner panel's filters from
     * the new model.
     */
    public void setModel(final MTreeMapModel newModel) {
        this.model = newModel;
        innerPanel.setModel(newModel);
    }

    public void applyFilters() {
        innerPanel.applyFilters();
    }

    /**
     * The index is a table column index. A column with no filter control (array, temporal,
     * geometry or non-comparable types) is ignored, and an index beyond the column count throws
     * from the list lookup.
     */
    public void setFilterVisible(int index, boolean visible) {
        innerPanel.setFilterVisible(index, visible);
    }

    /**
     * Takes effect only when that column has a categorical control; other columns ignore it.
     */
    public void setCategoricalFilter(int index, String[] values) {
        innerPanel.setCategoricalFilter(index, values);
    }

    /**
     * Takes effect only when that column has a range slider control.
     */
    public void setNumericalFilter(int index, double min, double max) {
        innerPanel.setNumericalFilter(index, min, max);
    }

    public void setHideFiltered(boolean hideFiltered) {
        hideFilteredCheckBox.setSelected(hideFiltered);
    }

    public void setHideSearched(boolean hideSearched) {
        hideSearchedCheckBox.setSelected(hideSearched);
    }

    public void setSearch(String text) {
        searchField.setSearchingText(text);
    }

    private void updateLabels(PropertiesModel model) {
        if (model != null) {
            // Each call builds new etched titled borders, replacing the placeholder titles set in
            // initComponents. The same text serves as both label and tooltip for each check box.
            searchPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), (String) model.getValue("control.search.title")));
            filterPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), (String) model.getValue("control.filter.title")));
            hideSearchedCheckBox.setText((String) model.getValue("control.search.hide.label"));
            hideFilteredCheckBox.setText((String) model.getValue("control.filter.hide.label"));
            hideSearchedCheckBox.setToolTipText((String) model.getValue("control.search.hide.label"));
            hideFilteredCheckBox.setToolTipText((String) model.getValue("control.filter.hide.label"));
        }
    }

    private void initSearchField() {
        // Overriding applyFilter means typed text does not filter a table directly; instead, it
        // installs a predicate on the model.
        searchField = new QuickFilterField() {
            @Override
            public void applyFilter(String filterText) {
                // The predicate reads the field's filter each time it is tested, not when the
                // predicate is created, so it follows later edits. With no filter, every value
                // passes.
                model.setSearch(new Predicate() {
                    @Override
                    public boolean test(Object value) {
                        Filter filter = searchField.getFilter();
                        if (filter != null) {
                            // Inverted: a value the quick filter would filter out fails the test,
                            // so true means the value matches the search text.
                            return !filter.isValueFiltered(value);
                        }
                        return true;
                    }
                });
            }
        };
    }

    private void initComponents() {
        // Creates searchField before the layout code below adds it to searchPanel.
        initSearchField();

        mainPanel = new JPanel();
        // Four grid rows, in order: the search box, the filter scroll pane, the check boxes, and a
        // spacer that takes any leftover height.
        mainPanel.setLayout(new GridLayoutManager(4, 1, new Insets(0, 0, 0, 0), -1, -1));
        mainPanel.setMinimumSize(new Dimension(50, 0));
        searchPanel = new JPanel();
        searchPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1));
        mainPanel.add(searchPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        searchPanel.setBorder(BorderFactory.createTitledBorder("Durch Suche gefilterte Werte ausblenden"));
        searchPanel.add(searchField, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        filterPanel = new JPanel();
        filterPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1));
        mainPanel.add(filterPanel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        filterPanel.setBorder(BorderFactory.createTitledBorder("Mit den Slidern Werte herausfiltern"));
        scrollPane = new JScrollPane();
        filterPanel.add(scrollPane, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
        checkBoxPanel = new JPanel();
        checkBoxPanel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1));
        mainPanel.add(checkBoxPanel, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        hideFilteredCheckBox = new JCheckBox();
        hideFilteredCheckBox.setFocusable(false);
        hideFilteredCheckBox.setText("Durch Suche gefilterte Werte ausblenden");
        // Both check boxes start hidden. setHideFiltered and setHideSearched still change their
        // state and, through the item listeners, the settings.
        hideFilteredCheckBox.setVisible(false);
        checkBoxPanel.add(hideFilteredCheckBox, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, new Dimension(0, -1), null, null, 1, false));
        hideSearchedCheckBox = new JCheckBox();
        hideSearchedCheckBox.setFocusable(false);
        hideSearchedCheckBox.setText("Durch Slider gefilterte Werte ausblenden");
        hideSearchedCheckBox.setVisible(false);
        checkBoxPanel.add(hideSearchedCheckBox, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, new Dimension(0, -1), null, null, 1, false));
		final Spacer spacer1 = new Spacer();
        mainPanel.add(spacer1, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
    }

	/**
	 * Returns the same root panel as getMainPanel.
	 */
	public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }

    /**
     * These fields are assigned in initComponents, which the constructor calls before any of them
     * is used.
     */
    private JPanel mainPanel;
    private JPanel searchPanel;
    private JPanel filterPanel;
    private JPanel checkBoxPanel;
    private JCheckBox hideSearchedCheckBox;
    private JCheckBox hideFilteredCheckBox;
    private QuickFilterField searchField;
    private JScrollPane scrollPane;

}
