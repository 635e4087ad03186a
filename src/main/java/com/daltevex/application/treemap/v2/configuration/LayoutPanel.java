/*
 * Builds a two-column grid of labelled combo boxes, one per layout setting, and binds them to a
 * tree map model's settings. setModel swaps each box's model for one held by those settings: the
 * default field settings for most boxes, the settings themselves for depth, and a new wrapper over
 * the progressive selection. Choosing in a box therefore writes straight into the settings. The
 * progressive box also carries a listener that passes each newly selected mode to the view given
 * by setView. Until setView is called, that box changes only the settings.
 */
package com.daltevex.application.treemap.v2.configuration;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.daltevex.selection.swing.SingleSelectionComboBoxModel;
import com.daltevex.treemap.TreeMapView;
import com.daltevex.treemap.v2.model.MTreeMapModel;
import com.daltevex.treemap.v2.settings.DefaultMTreeMapFieldSettings;
import com.daltevex.treemap.v2.view.MTreeMapView;

import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Expert-mode "Layout" side panel. Its combo boxes share the combo box models of the model's
 * settings, so a choice changes the default field settings (algorithm, aggregation, nesting,
 * ordering, scale, labeling), the depth or the progressive mode, and changes made elsewhere show
 * here. The view follows the settings' progressive mode.
 */
public class LayoutPanel {
    private JPanel mainPanel;
    private final JComboBox<Object> algorithmComboBox = new JComboBox<Object>();
    private final JComboBox<Object> aggregationComboBox = new JComboBox<Object>();
    private final JComboBox<Object> nestingComboBox = new JComboBox<Object>();
    private final JComboBox<Object> orderingComboBox = new JComboBox<Object>();
    private final JComboBox<Object> scaleComboBox = new JComboBox<Object>();
    private final JComboBox<Object> depthComboBox = new JComboBox<Object>();
    private final JComboBox<Object> labelingComboBox = new JComboBox<Object>();
    /**
     * Starts with every Progressive value in a plain model; setModel replaces that model with one
     * backed by the settings.
     */
    private final JComboBox<Object> progressiveComboBox = new JComboBox<Object>(TreeMapView.Progressive.values());
    /**
     * Null until setView; until then the progressive listener does nothing.
     */
    private MTreeMapView<?> view;

    public LayoutPanel() {
        buildUi();

        // The listener is registered on the combo box, not on its model, so it keeps working after
        // setModel replaces the model.
        progressiveComboBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // A change fires DESELECTED for the old item and SELECTED for the new one, so
                // reacting to SELECTED alone sets the view once, with the new mode.
                if (view != null && e.getStateChange() == ItemEvent.SELECTED) {
                    view.setProgressive((TreeMapView.Progressive) e.getItem());
                }
            }
        });
    }

    public JPanel getMainPanel() {
        return mainPanel;
    }

    /**
     * The settings expose typed combo box models; the casts let the Object-typed boxes take them.
     */
    @SuppressWarnings("unchecked")
    public void setModel(MTreeMapModel<?> model) {
        // The model and its settings must be non-null, or this throws a NullPointerException.
        final DefaultMTreeMapFieldSettings fieldSettings = model.getSettings().getDefaultFieldSettings();
        algorithmComboBox.setModel((ComboBoxModel<Object>) fieldSettings.getAlgorithmModel());
        aggregationComboBox.setModel((ComboBoxModel<Object>) fieldSettings.getAggregationModel());
        nestingComboBox.setModel((ComboBoxModel<Object>) fieldSettings.getNestingModel());
        orderingComboBox.setModel((ComboBoxModel<Object>) fieldSettings.getOrderingModel());
        scaleComboBox.setModel((ComboBoxModel<Object>) fieldSettings.getScaleModel());
        depthComboBox.setModel((ComboBoxModel<Object>) model.getSettings().getDepthModel());
        labelingComboBox.setModel((ComboBoxModel<Object>) fieldSettings.getLabelingModel());
        progressiveComboBox.setModel(new SingleSelectionComboBoxModel<TreeMapView.Progressive>(model.getSettings().getProgressiveSelection(), Arrays.asList(TreeMapView.Progressive.values())));
    }

    /**
     * Gives the model's settings the view's progressive mode; later choices are applied to this
     * view too.
     */
    public void setView(MTreeMapView<?> view) {
        // The view is stored first, so the SELECTED event fired by the next line also reaches it.
        // Setting it to the mode it already has makes no change.
        this.view = view;
        // When that mode is already selected, no event fires and nothing changes.
        progressiveComboBox.setSelectedItem(view.getProgressive());
    }

    private void buildUi() {
        mainPanel = new JPanel();
        // Nine rows: eight settings and one spacer row. Two columns: labels and boxes. The -1 gaps
        // take the layout's default spacing.
        mainPanel.setLayout(new GridLayoutManager(9, 2, new Insets(4, 4, 4, 4), -1, -1));
        addRow(0, "Algorithm:", algorithmComboBox);
        addRow(1, "Aggregation:", aggregationComboBox);
        addRow(2, "Nesting:", nestingComboBox);
        addRow(3, "Ordering:", orderingComboBox);
        addRow(4, "Scale:", scaleComboBox);
        addRow(5, "Depth:", depthComboBox);
        addRow(6, "Labeling:", labelingComboBox);
        addRow(7, "Progressive:", progressiveComboBox);
        // The spacer takes the spare height, which keeps the rows at the top.
        mainPanel.add(new Spacer(), new GridConstraints(8, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
    }

    /**
     * The label keeps its preferred size in column 0. The box fills column 1 across and keeps a
     * fixed height.
     */
    private void addRow(int row, String label, JComboBox<Object> comboBox) {
        mainPanel.add(new JLabel(label), new GridConstraints(row, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        mainPanel.add(comboBox, new GridConstraints(row, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    }
}
