/*
 * Places a geographic map component in a grid plot panel with zoom sliders. A horizontal range
 * slider on the top axis edits the map view's X range model, and a vertical one on the right axis
 * edits its Y range model. Each slider has a trapezoid overview strip beside it. The rendering
 * hints model goes to the MPanel base, and setModel forwards a new geo model straight to the map.
 */
package com.daltevex.application.treemap.v2.presentation.implementation.cartogram;

import com.daltevex.geo.MGeo;
import com.daltevex.geo.model.GeoModel;
import com.daltevex.layoutmanager.FixedProportionalConstraint;
import com.daltevex.layoutmanager.HorizontalProportionalLayoutManager;
import com.daltevex.layoutmanager.MinimumProportionalConstraint;
import com.daltevex.layoutmanager.VerticalProportionalLayoutManager;
import com.daltevex.plot.GridAxisPlotPanel;
import com.daltevex.slider.adapter.MBoundedRangeRangeSliderAdapter;
import com.daltevex.slider.range.JRangeSlider;
import com.daltevex.slider.range.SimpleRangeSliderController;
import com.daltevex.slider.range.TrapezoidRangeSlider;
import com.daltevex.util.java2d.RenderingHintsModel;
import com.daltevex.util.swing.MPanel;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ZoomableGeoPanel extends MPanel {

    /**
     * The same component that sits in the plot panel; setModel and getGeo act on it.
     */
    private final MGeo geo;

    public ZoomableGeoPanel(MGeo geo, RenderingHintsModel renderingHintsModel) {
        super(renderingHintsModel);
        this.geo = geo;
        setLayout(new BorderLayout());

        final GridAxisPlotPanel gridAxisPlotPanel = new GridAxisPlotPanel();
        add(gridAxisPlotPanel, BorderLayout.CENTER);

        gridAxisPlotPanel.addComponent(geo);
        gridAxisPlotPanel.setShowTopTimeAxis(true);
        gridAxisPlotPanel.setTopAxisVisible(true);
        // Adapter over the view's X range model; the top slider and its overview both work through
        // it.
        final MBoundedRangeRangeSliderAdapter timeAdapter = new MBoundedRangeRangeSliderAdapter(geo.getView().getXRangeModel());
        final JRangeSlider xSlider = new JRangeSlider(timeAdapter, SwingConstants.HORIZONTAL);
        JComponent xSliderOverview = new TrapezoidRangeSlider(xSlider);
        xSliderOverview.setOpaque(true);
        xSliderOverview.setForeground(new Color(223, 223, 220));
        JPanel internalXSliderPanel = new JPanel();
        // In this vertical layout the slider fills the remaining space and the overview gets a
        // fixed-size slot, stacked in the order they are added.
        internalXSliderPanel.setLayout(new VerticalProportionalLayoutManager());
        internalXSliderPanel.add(xSlider, new MinimumProportionalConstraint(0, 0, 0, 0));
        internalXSliderPanel.add(xSliderOverview, new FixedProportionalConstraint(12, 0, 0, 0, 0));
        // No reference to the controller is kept; it is built with the slider it acts on.
        new SimpleRangeSliderController(xSlider, true);
        gridAxisPlotPanel.addTopTimeAxisComponent(internalXSliderPanel);

        gridAxisPlotPanel.setRightAxisVisible(true);
        // Mirrors the top axis for the Y range model; in the horizontal layout below, the overview
        // is added first, so it comes before the slider.
        final MBoundedRangeRangeSliderAdapter valueAdapter = new MBoundedRangeRangeSliderAdapter(geo.getView().getYRangeModel());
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
    }

    /**
     * Only the map receives the new model; the sliders stay bound to the range models fetched from
     * the view during construction.
     */
    public void setModel(GeoModel model) {
        geo.setModel(model);
    }

    public MGeo getGeo() {
        return geo;
    }
}
