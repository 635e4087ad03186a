/*
 * Builds the display side panel once and lets a tree map model be bound to it later. The
 * constructor lays out one grid row per chooser, its label in column 0 and the chooser in column
 * 1. It puts the logo at the bottom and fills the label texts and the border title from the
 * properties model, and again on every properties change. setModel then binds the group-by panel
 * and the five combo boxes to the model's selection models.
 */
package com.daltevex.application.treemap.v2.configuration;

import com.daltevex.application.treemap.v2.TreeMapMainPanel;
import com.daltevex.application.treemap.v2.presentation.implementation.AttributeCellRenderer;
import com.daltevex.jide.MListComboBox;
import com.daltevex.resources.properties.PropertiesModel;
import com.daltevex.treemap.v2.model.MTreeMapModel;
import com.daltevex.util.java2d.RenderingHintsModel;
import com.daltevex.util.swing.logo.Java2DLogoView;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The "Configuration" side panel: which variables of the model group the nodes, label them and
 * give their background, size, height and color (each a combo box over the model's selection),
 * with the logo below, which opens the about dialog. Labels follow the "control.*" properties.
 */
public class ConfigurationPanel {

    /**
     * Label keys in row order; entry i names the chooser at index i of the fields array built in
     * the constructor, so both lists must keep the same order and length.
     */
    private static final String[] LABEL_KEYS = {"control.groupby.label", "control.label.label", "control.background.label",
            "control.size.label", "control.height.label", "control.color.label"};

    private final TreeMapMainPanel mainPanel;
    private final JPanel panel = new JPanel(new BorderLayout());
    private final JPanel displayPanel = new JPanel(new GridBagLayout());
    private final JLabel[] labels = new JLabel[LABEL_KEYS.length];
    private final GroupByPanel groupByPanel = new GroupByPanel();
    /**
     * Field initializers run before the constructor body, so all combo boxes exist when the layout
     * loop places them.
     */
    private final MListComboBox labelComboBox = createComboBox();
    private final MListComboBox backgroundComboBox = createComboBox();
    private final MListComboBox sizeComboBox = createComboBox();
    private final MListComboBox heightComboBox = createComboBox();
    private final MListComboBox colorComboBox = createComboBox();

    public ConfigurationPanel(TreeMapMainPanel mainPanel, Action aboutAction, PropertiesModel propertiesModel, RenderingHintsModel renderingHintsModel) {
        this.mainPanel = mainPanel;
        final Component[] fields = {groupByPanel, labelComboBox, backgroundComboBox, sizeComboBox, heightComboBox, colorComboBox};
        for (int i = 0; i < fields.length; i++) {
            labels[i] = new JLabel();
            // The group-by levels grow downwards, so their label stays at the top of the row.
            displayPanel.add(labels[i], new GridBagConstraints(0, i, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.NONE, new Insets(5, 4, 2, 4), 0, 0));
            // A weight x of 1 gives the chooser column all extra width, and horizontal fill
            // stretches each chooser across it; the label column keeps its preferred size.
            displayPanel.add(fields[i], new GridBagConstraints(1, i, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 4), 0, 0));
        }
        panel.add(displayPanel, BorderLayout.NORTH);

        final Java2DLogoView logoView = new Java2DLogoView(aboutAction, renderingHintsModel, propertiesModel);
        logoView.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        logoView.setPreferredSize(new Dimension(80, 80));
        panel.add(logoView, BorderLayout.SOUTH);

        propertiesModel.addPropertiesListener(event -> updateLabels(propertiesModel));
        // The listener only reacts to later changes, so the texts are also set once here.
        updateLabels(propertiesModel);
    }

    private static MListComboBox createComboBox() {
        final MListComboBox comboBox = new MListComboBox();
        comboBox.setStretchToFit(true);
        comboBox.setEditable(false);
        comboBox.setRenderer(new AttributeCellRenderer());
        return comboBox;
    }

    private void updateLabels(PropertiesModel propertiesModel) {
        // Each value is cast to String, so these keys must hold strings in the properties.
        displayPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                (String) propertiesModel.getValue("control.display.title")));
        for (int i = 0; i < LABEL_KEYS.length; i++) {
            labels[i].setText((String) propertiesModel.getValue(LABEL_KEYS[i]));
        }
    }

    public JPanel getMainPanel() {
        return panel;
    }

    /**
     * Points every chooser at the model's selections; they edit the model from then on.
     */
    @SuppressWarnings("unchecked")
    public void setModel(MTreeMapModel<?> model) {
        // The group-by panel also receives the main panel, which the other choosers do not.
        groupByPanel.setModelAndPanel(model, mainPanel);
        labelComboBox.setModel(model.getLabelModel());
        backgroundComboBox.setModel(model.getBackgroundModel());
        sizeComboBox.setModel(model.getSizeModel());
        heightComboBox.setModel(model.getHeightModel());
        colorComboBox.setModel(model.getColorModel());
    }
}
