/*
 * Lays out a bar of choosers above a ZoomablePlotPanel, with both drawing from one MTreePlot. The
 * X and Y choosers take their models from each TreePlotModel passed to setModel. The bounds
 * chooser is bound once, in the constructor, to the view's bounding-mode selection, so it keeps
 * following that view when the model changes. Each variable chooser draws its entries with
 * AttributeCellRenderer.
 */
package com.daltevex.application.treemap.v2.presentation.implementation.treeplot;

import com.jidesoft.swing.JideBoxLayout;
import com.daltevex.application.treemap.v2.presentation.implementation.AttributeCellRenderer;
import com.daltevex.application.treemap.v2.presentation.implementation.treeplot.model.TreePlotModel;
import com.daltevex.application.treemap.v2.presentation.implementation.treeplot.view.TreePlotView;
import com.daltevex.jide.MListComboBox;
import com.daltevex.selection.swing.SingleSelectionComboBoxModel;

import java.awt.BorderLayout;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The "TreePlot" view: the tree plot with its axes and range sliders ({@link ZoomablePlotPanel})
 * under a bar choosing the variables of the X and Y axes and how groups of nodes are outlined.
 */
public class TreePlotPanel extends JPanel {

    private final MTreePlot treePlot;
    /**
     * Has no entries until setModel gives it the model's X chooser model.
     */
    private final MListComboBox xComboBox = new MListComboBox();
    private final MListComboBox yComboBox = new MListComboBox();

    public TreePlotPanel(MTreePlot treePlot) {
        this.treePlot = treePlot;
        setLayout(new BorderLayout());

        xComboBox.setRenderer(new AttributeCellRenderer());
        xComboBox.setStretchToFit(true);
        yComboBox.setRenderer(new AttributeCellRenderer());
        yComboBox.setStretchToFit(true);
        // Wraps the view's bounding-mode selection, with every BoundingMode as a choice, so a
        // choice here sets the view's mode directly.
        final JComboBox<Object> boundsComboBox = new JComboBox<Object>(new SingleSelectionComboBoxModel<TreePlotView.BoundingMode>(
                treePlot.getView().getBoundingMode(), Arrays.asList(TreePlotView.BoundingMode.values())));

        final JPanel controlsPanel = new JPanel();
        // Lays out left to right with 4-pixel gaps. Labels keep their size (FIX) and the three
        // choosers share the spare width (FLEXIBLE).
        controlsPanel.setLayout(new JideBoxLayout(controlsPanel, JideBoxLayout.X_AXIS, 4));
        controlsPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        controlsPanel.add(new JLabel("X:"), JideBoxLayout.FIX);
        controlsPanel.add(xComboBox, JideBoxLayout.FLEXIBLE);
        controlsPanel.add(new JLabel("Y:"), JideBoxLayout.FIX);
        controlsPanel.add(yComboBox, JideBoxLayout.FLEXIBLE);
        controlsPanel.add(new JLabel("Bounds:"), JideBoxLayout.FIX);
        controlsPanel.add(boundsComboBox, JideBoxLayout.FLEXIBLE);

        add(controlsPanel, BorderLayout.NORTH);
        add(new ZoomablePlotPanel(treePlot), BorderLayout.CENTER);
    }

    /**
     * Shows a model in the plot; the axis choosers edit its X and Y variables.
     */
    public void setModel(TreePlotModel<?> model) {
        // The model must be non-null; its chooser models replace the previous model's, so the axes
        // then edit this model's variables.
        treePlot.setModel(model);
        xComboBox.setModel(model.getXComboBoxModel());
        yComboBox.setModel(model.getYComboBoxModel());
    }
}
