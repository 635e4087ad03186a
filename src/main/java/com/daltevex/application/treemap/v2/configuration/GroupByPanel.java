/*
 * Lets the user build an ordered list of group-by fields as a column of combo boxes: one box per
 * field already grouped by, plus a trailing box for adding another. Any combo change is turned
 * into a quoted, comma-separated list of field names. That list is parsed back into fields and
 * written to the group-by selection in the settings. The selection's listener reapplies the main
 * panel's filters and rebuilds every box from the stored selection. setModelAndPanel must be
 * called before the panel is used.
 */
package com.daltevex.application.treemap.v2.configuration;

import com.jidesoft.swing.JideBoxLayout;
import com.daltevex.application.treemap.v2.TreeMapMainPanel;
import com.daltevex.application.treemap.v2.presentation.implementation.AttributeCellRenderer;
import com.daltevex.jide.MListComboBox;
import com.daltevex.selection.SelectionEvent;
import com.daltevex.selection.SelectionListener;
import com.daltevex.treemap.NoTreeMapField;
import com.daltevex.treemap.TreeMapField;
import com.daltevex.treemap.v2.model.MTreeMapModel;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;

import org.apache.commons.lang.text.StrMatcher;
import org.apache.commons.lang.text.StrTokenizer;

class GroupByPanel extends JPanel {
    private MTreeMapModel model;
    private TreeMapMainPanel mainPanel;
    private final List<MListComboBox> comboBoxes = new ArrayList<MListComboBox>();
    private final GroupByItemListener itemListener = new GroupByItemListener();
    /**
     * On a group-by selection change, filters are reapplied first and then the combo boxes are
     * rebuilt from the new selection.
     */
    final SelectionListener<TreeMapField> selectionListener = new SelectionListener<TreeMapField>() {
        @Override
        public void selectionChanged(SelectionEvent<TreeMapField> event) {
            mainPanel.applyFilters();
            rebuildComboBoxes();
        }
    };

    public GroupByPanel() {
        this.setLayout(new JideBoxLayout(this, JideBoxLayout.Y_AXIS));
    }

    public void setModelAndPanel(MTreeMapModel model, TreeMapMainPanel mainPanel) {
        // Detaches from the previous model first, so changes to an old model no longer rebuild
        // this panel.
        if (this.model != null) {
            this.model.getSettings().getGroupByVariablesSelection().removeSelectionListener(selectionListener);
        }

        this.model = model;
        this.mainPanel = mainPanel;
        model.getSettings().getGroupByVariablesSelection().addSelectionListener(selectionListener);
        rebuildComboBoxes();
    }

    private void rebuildComboBoxes() {
        // Clean up comboboxes
        for (MListComboBox comboBox : comboBoxes) {
            // The shared listener is removed before a box is dropped, so discarded boxes send no
            // further group-by updates.
            comboBox.removeItemListener(itemListener);
            remove(comboBox);
        }
        comboBoxes.clear();

        // Add a combo box for the existing group by fields
        final TreeMapField[] fields = model.getSettings().getGroupByTreeMapFields();
        if (fields != null) {
            for (TreeMapField field : fields) {
                MListComboBox comboBox = new MListComboBox();
                comboBox.setStretchToFit(true);
                comboBox.setEditable(false);
                comboBox.setRenderer(new AttributeCellRenderer());
                populateComboBox(comboBox, field);
                add(comboBox, JideBoxLayout.FIX);
                comboBoxes.add(comboBox);
            }
        }

        // Add a combo box for a new group by field
        final MListComboBox comboBox = new MListComboBox();
        comboBox.setStretchToFit(true);
        comboBox.setRenderer(new AttributeCellRenderer());
        comboBox.setEditable(false);
        populateComboBox(comboBox, null);
        add(comboBox, JideBoxLayout.FIX);
        comboBoxes.add(comboBox);

        // Add item listeners
        for (MListComboBox mListComboBox : comboBoxes) {
            mListComboBox.addItemListener(itemListener);
        }

        // Relayout validates the great-grandparent container when a chain of three parents exists,
        // and this panel otherwise, so the surrounding layout picks up the new number of boxes.
        invalidate();
        if (getParent() != null) {
            if (getParent().getParent() != null) {
                if (getParent().getParent().getParent() != null) {
                    getParent().getParent().getParent().validate();
                } else {
                    validate();
                }
            } else {
                validate();
            }
        } else {
            validate();
        }
    }

    void populateComboBox(MListComboBox comboBox, TreeMapField existingField) {
        // Index 0 of every box is the no-field entry.
        comboBox.addItem(new NoTreeMapField());

        for (int columnIndex = 0; columnIndex < model.getTableModel().getColumnCount(); columnIndex++) {
            final TreeMapField field = model.getTreeMapField(columnIndex);

            // Offers only fields that can group rows: fields whose values are not all unique, plus
            // array-typed fields even when their values are unique.
            if (!field.isEveryValueUnique() || field.getType().isArray()) {
                comboBox.addItem(field);
                if (field.equals(existingField)) {
                    // Selects the entry just added when it equals the field this box stands for.
                    comboBox.setSelectedIndex(comboBox.getModel().getSize() - 1);
                }
            }
        }
    }

    private class GroupByItemListener implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent itemEvent) {
            // Builds the list from the boxes in order. It stops at the first field that is not
            // valid or is repeated, and right after the box that fired the event, so later levels
            // are dropped. Example: boxes A, B, C with B changed gives "A","B".
            String result = "";
            Set<String> alreadySelected = new HashSet<String>();
            for (int i = 0; i < comboBoxes.size(); i++) {
                MListComboBox comboBox = comboBoxes.get(i);
                TreeMapField field = (TreeMapField) comboBox.getSelectedItem();
                if (!field.isValid() || alreadySelected.contains(field.getName())) {
                    break;
                }
                alreadySelected.add(field.getName());
                result += "\"" + field.getName() + "\"";
                if (itemEvent.getSource() == comboBox) {
                    break;
                }
                if (i < comboBoxes.size() - 1) {
                    result += ",";
                }
            }
            applyGroupBy(result);
        }
    }

    void applyGroupBy(String groupBy) {
        // Splits on commas while honouring quotes, so a quoted name may contain a comma. Each
        // token is then matched to a column by its name.
        StrTokenizer strTokenizer = new StrTokenizer(groupBy, StrMatcher.commaMatcher(), StrMatcher.quoteMatcher());
        TreeMapField[] treeMapFields = new TreeMapField[strTokenizer.size()];
        for (int i = 0; i < treeMapFields.length; i++) {
            String token = strTokenizer.nextToken();
            for (int columnIndex = 0; columnIndex < model.getTableModel().getColumnCount(); columnIndex++) {
                if (token.equals(model.getTableModel().getColumnName(columnIndex))) {
                    // A token that matches no column name leaves a null entry in the array. With
                    // duplicate column names, the last matching column wins.
                    treeMapFields[i] = model.getTreeMapField(columnIndex);
                }
            }
        }
        // When this selection notifies its listeners, selectionListener rebuilds the boxes from
        // it.
        model.getSettings().getGroupByVariablesSelection().setSelectedElements(treeMapFields);
    }
}
