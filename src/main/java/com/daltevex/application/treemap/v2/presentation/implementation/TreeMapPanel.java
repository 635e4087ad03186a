/*
 * Lays out a tree map for display with the map in the centre of a grid plot panel and a path panel
 * docked at the bottom, hidden at first. A horizontal range slider on the top axis works on the
 * view's X range model. A vertical slider on the right axis works on its Y range model. Each
 * slider is paired with a trapezoid overview strip. setModel hands a data model to the map and
 * gives its probing selection to the path panel.
 */
package com.daltevex.application.treemap.v2.presentation.implementation;

import com.daltevex.layoutmanager.FixedProportionalConstraint;
import com.daltevex.layoutmanager.HorizontalProportionalLayoutManager;
import com.daltevex.layoutmanager.MinimumProportionalConstraint;
import com.daltevex.layoutmanager.VerticalProportionalLayoutManager;
import com.daltevex.plot.GridAxisPlotPanel;
import com.daltevex.slider.range.JRangeSlider;
import com.daltevex.slider.range.SimpleRangeSliderController;
import com.daltevex.slider.range.TrapezoidRangeSlider;
import com.daltevex.treemap.v2.MTreeMap;
import com.daltevex.treemap.v2.model.MTreeMapModel;
import com.daltevex.treemap.v2.view.MTreeMapView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.print.Printable;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class TreeMapPanel extends JPanel {

    /**
     * Kept so setModel and the getters reach the same map that was added to the plot panel.
     */
    private final MTreeMap treeMap;
    private final PathPanel pathPanel;

    public TreeMapPanel(MTreeMap treeMap) {
        this.treeMap = treeMap;
        setLayout(new BorderLayout());

        final GridAxisPlotPanel gridAxisPlotPanel = new GridAxisPlotPanel();
        add(gridAxisPlotPanel, BorderLayout.CENTER);

        // The map becomes the plotted content, and the axis components added below frame it.
        gridAxisPlotPanel.addComponent(treeMap);

        gridAxisPlotPanel.setShowTopTimeAxis(true);
        gridAxisPlotPanel.setTopAxisVisible(true);
        // Wraps the view's X range model so the top slider reads and edits it; the map and this
        // slider share that model object.
        final BoundedIntervalRangeSliderAdapter timeAdapter = new BoundedIntervalRangeSliderAdapter(treeMap.getView().getXRangeModel(), 0, 0);
        final JRangeSlider xSlider = new JRangeSlider(timeAdapter, SwingConstants.HORIZONTAL);
        // The overview strip is built from the slider itself, so both work through the same
        // adapter.
        JComponent xSliderOverview = new TrapezoidRangeSlider(xSlider);
        xSliderOverview.setOpaque(true);
        xSliderOverview.setForeground(new Color(223, 223, 220));
        JPanel internalXSliderPanel = new JPanel();
        // In this vertical layout the slider takes the remaining space and the overview gets a
        // fixed-size slot; the order of the add calls sets how they stack.
        internalXSliderPanel.setLayout(new VerticalProportionalLayoutManager());
        internalXSliderPanel.add(xSlider, new MinimumProportionalConstraint(0, 0, 0, 0));
        internalXSliderPanel.add(xSliderOverview, new FixedProportionalConstraint(12, 0, 0, 0, 0));
        // No reference to the controller is kept here; it is built with the slider it acts on.
        new SimpleRangeSliderController(xSlider, true);
        gridAxisPlotPanel.addTopTimeAxisComponent(internalXSliderPanel);

        gridAxisPlotPanel.setRightAxisVisible(true);
        // Same construction as the top axis, turned vertical and bound to the Y range model; in
        // the horizontal layout below, the overview is added before the slider.
        final BoundedIntervalRangeSliderAdapter valueAdapter = new BoundedIntervalRangeSliderAdapter(treeMap.getView().getYRangeModel(), 0, 0);
        final JRangeSlider ySlider = new JRangeSlider(valueAdapter, SwingConstants.VERTICAL);
        JComponent ySliderOverview = new TrapezoidRangeSlider(ySlider);
        ySliderOverview.setOpaque(true);
        ySliderOverview.setForeground(new Color(223, 223, 220));
        JPanel internalYSliderPanel = new JPanel();
        internalYSliderPanel.setLayout(new HorizontalProportionalLayoutManager());
        internalYSliderPanel.add(ySliderOverview, new FixedProportionalConstraint(12, 0, 0, 0, 0));
        internalYSliderPanel.add(ySlider, new MinimumProportionalConstraint(0, 0, 0, 0));
        new SimpleRangeSliderController(ySlider, true);
        gridAxisPlotPanel.addRightYAxisComponent(internalYSliderPanel);

        // Must exist before setModel runs, because setModel hands it the probing selection.
        pathPanel = new PathPanel();
        pathPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 0));
        add(pathPanel, BorderLayout.SOUTH);
        pathPanel.setVisible(false);
    }

    /**
     * The map receives the model first; with a null model the second call fails after the map has
     * already been given it.
     */
    public void setModel(MTreeMapModel treeMapModel) {
        treeMap.setModel(treeMapModel);
        pathPanel.setProbingModel(treeMapModel.getProbingSelection());
    }

    public MTreeMap getTreeMap() {
        return treeMap;
    }

    /**
     * The view whose X and Y range models the sliders were bound to during construction.
     */
    public MTreeMapView getTreeMapView() {
        return treeMap.getView();
    }

    public Printable getPrintable() {
        return null;
    }
}
