/*
 * Shows the tree map model's variables in a sortable table with Add, Edit and Remove buttons
 * beneath it. The constructor builds the layout in buildUi and then styles the table and the
 * scroll pane corners. setModel installs a VariablesTableModel, sizes the columns, repaints the
 * table on model changes, and gives each button an action bound to the model's
 * CalculatedTableModel. The actions share a selection translated from view rows to model rows.
 * getMainPanel returns the component to embed.
 */
package com.daltevex.application.treemap.v2.configuration;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableColumnChooser;
import com.jidesoft.grid.TableUtils;
import com.jidesoft.swing.CornerScroller;
import com.daltevex.application.treemap.v2.configuration.action.AddVariableAction;
import com.daltevex.application.treemap.v2.configuration.action.EditVariableAction;
import com.daltevex.application.treemap.v2.configuration.action.RemoveVariableAction;
import com.daltevex.application.treemap.v2.model.CalculatedTableModel;
import com.daltevex.resources.ResourcesModel;
import com.daltevex.resources.properties.PropertiesModel;
import com.daltevex.treemap.v2.model.MTreeMapModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class VariablesPanel {
    
    private final ResourcesModel resourcesModel;

    private JScrollPane scrollPane;
    private JPanel mainPanel;
    private SortableTable table;
    private JButton addButton;
    private JButton editButton;
    private JButton removeButton;

    /**
     * buildUi has to run first because it creates the table and scroll pane that the following
     * lines configure.
     */
    public VariablesPanel(ResourcesModel resourcesModel) {
        this.resourcesModel = resourcesModel;

        buildUi();

        table.setShowHorizontalLines(false);
        table.setColumnResizable(true);
        table.setColumnAutoResizable(true);
        table.setAutoscrolls(true);
        table.setShowGrid(false);
        table.setIntercellSpacing(new Dimension(0, 0));
        // The upper-right corner holds JIDE's column chooser button, and the lower-right corner
        // holds a CornerScroller for panning the view.
        scrollPane.setCorner(ScrollPaneConstants.UPPER_RIGHT_CORNER, TableColumnChooser.getTableColumnChooserButton(table));
        final CornerScroller cornerScroller = new CornerScroller(scrollPane);
        cornerScroller.setSelectionBorderColor(Color.GRAY);
        scrollPane.setCorner(ScrollPaneConstants.LOWER_RIGHT_CORNER, cornerScroller);

        table.setOpaque(false);
    }

    public JPanel getMainPanel() {
        return mainPanel;
    }

    /**
     * Columns 0 to 3 are sized to their content; column 0 uses both flags false and the others
     * both true.
     */
    public void setModel(MTreeMapModel mTreeMapModel) {
        table.setModel(new VariablesTableModel(mTreeMapModel));
        TableUtils.autoResizeColumn(table, 0, false, false);
        TableUtils.autoResizeColumn(table, 1, true, true);
        TableUtils.autoResizeColumn(table, 2, true, true);
        TableUtils.autoResizeColumn(table, 3, true, true);

        // Any property change on the tree map model repaints the table so that shown values stay
        // current.
        mTreeMapModel.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                table.repaint();
            }
        });

        final PropertiesModel propertiesModel = resourcesModel.getPropertiesModel();
        // The actions cast the table model to CalculatedTableModel, so a model backed by any other
        // table model class fails here with a ClassCastException.
        // The actions read selected rows as column indexes, so they get the selection in rows of
        // the table model, which differ from the view's rows while the table is sorted.
        final ListSelectionModel modelSelection = new DefaultListSelectionModel();
        // The selection is rebuilt from scratch on every change. For example, if the view is
        // sorted so that view rows 0 and 2 show model rows 3 and 1, modelSelection ends up holding
        // 1 and 3.
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                modelSelection.clearSelection();
                for (int row : table.getSelectedRows()) {
                    modelSelection.addSelectionInterval(table.convertRowIndexToModel(row), table.convertRowIndexToModel(row));
                }
            }
        });
        // All three actions share modelSelection and the properties model; Add and Edit also
        // receive mainPanel, while Remove does not.
        addButton.setAction(new AddVariableAction((CalculatedTableModel) mTreeMapModel.getTableModel(), modelSelection, mainPanel, propertiesModel));
        editButton.setAction(new EditVariableAction((CalculatedTableModel) mTreeMapModel.getTableModel(), modelSelection, mainPanel, propertiesModel));
        removeButton.setAction(new RemoveVariableAction((CalculatedTableModel) mTreeMapModel.getTableModel(), modelSelection, propertiesModel));
    }

    private void createTable() {
        // The table must be a SortableTable subclass because the table field and the JIDE calls in
        // the constructor rely on it.
        table = new RowStripeSortableTable();
    }

    /**
     * The main panel is a two-row grid with the growing scroll pane on top and the button row
     * below. The button row has four cells: a spacer in cell 0 that wants to grow and takes the
     * spare width, followed by the three buttons. The buttons have a fixed vertical size policy.
     */
    private void buildUi() {
        createTable();
        mainPanel = new JPanel();
        mainPanel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1));
        scrollPane = new JScrollPane();
        mainPanel.add(scrollPane, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
        scrollPane.setViewportView(table);
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(1, 4, new Insets(0, 0, 0, 0), -1, -1));
        mainPanel.add(panel1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        final Spacer spacer1 = new Spacer();
        panel1.add(spacer1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null, 0, false));
        addButton = new JButton();
        addButton.setText("Add..");
        panel1.add(addButton, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        editButton = new JButton();
        editButton.setText("Edit...");
        panel1.add(editButton, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        removeButton = new JButton();
        removeButton.setText("Remove");
        panel1.add(removeButton, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        // Returns the same panel as getMainPanel.
        return mainPanel;
    }

}
