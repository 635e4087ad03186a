/*
 * Wraps an MTreePlot in a GridAxisPlotPanel and puts a range slider on the top axis and another on
 * the right axis to zoom the plot. The plot view's X and Y guides are given the axis panel. Each
 * slider edits the view's X or Y range model through an MBoundedRangeRangeSliderAdapter, has a
 * SimpleRangeSliderController attached and has a trapezoid component of fixed size beside it. All
 * wiring happens in the constructor, and afterwards only the axis panel is exposed.
 */
package com.daltevex.application.treemap.v2.presentation.implementation.treeplot;

import com.daltevex.layoutmanager.FixedProportionalConstraint;
import com.daltevex.layoutmanager.HorizontalProportionalLayoutManager;
import com.daltevex.layoutmanager.MinimumProportionalConstraint;
import com.daltevex.layoutmanager.VerticalProportionalLayoutManager;
import com.daltevex.plot.GridAxisPlotPanel;
import com.daltevex.slider.adapter.MBoundedRangeRangeSliderAdapter;
import com.daltevex.slider.range.JRangeSlider;
import com.daltevex.slider.range.SimpleRangeSliderController;
import com.daltevex.slider.range.TrapezoidRangeSlider;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ZoomablePlotPanel extends JPanel {
    private final GridAxisPlotPanel plotPanel;

    public ZoomablePlotPanel(MTreePlot plot) {
        // Add the AxisPlotPanel
        setLayout(new BorderLayout());

        plotPanel = new GridAxisPlotPanel(plot.getView().getXGuide(), plot.getView().getYGuide());
        // The guides go both into the panel's constructor and back into setPanel, so guide and
        // panel each hold a reference to the other.
        plot.getView().getXGuide().setPanel(plotPanel);
        plot.getView().getYGuide().setPanel(plotPanel);
        add(plotPanel, BorderLayout.CENTER);
        // The plot is added as a component of the axis panel, not directly to this panel.
        plotPanel.addComponent(plot);

        // Background colour of the X- and Y-axis containers, which are left transparent
        plotPanel.getLeftYAxisContainer().setBackground(new Color(250, 250, 247));
        plotPanel.getBottomTimeAxisContainer().setBackground(new Color(250, 250, 247));
        plotPanel.getLeftYAxisContainer().setOpaque(false);
        plotPanel.getBottomTimeAxisContainer().setOpaque(false);

        // The top axis holds the slider for the X range
        plotPanel.setShowTopTimeAxis(true);
        plotPanel.setTopAxisVisible(true);

        // And the slider
        {
            // Declared inside a block so that the Y-axis code below can reuse the names model and
            // rangeSlider. The adapter feeds the view's X range model to the slider.
            final MBoundedRangeRangeSliderAdapter model = new MBoundedRangeRangeSliderAdapter(plot.getView().getXRangeModel());

            // Slider containers
            final JRangeSlider rangeSlider = new JRangeSlider(model, SwingConstants.HORIZONTAL);

            // The trapezoid wraps the same slider instance that goes into the container below.
            final JComponent topOutput = new TrapezoidRangeSlider(rangeSlider);
            topOutput.setOpaque(true);
            topOutput.setForeground(new Color(223, 223, 220));

            final JPanel topOutputContainer = new JPanel();
            // Slider above a trapezoid of fixed height
            final VerticalProportionalLayoutManager verticalProportionalLayoutManager = new VerticalProportionalLayoutManager();
            topOutputContainer.setLayout(verticalProportionalLayoutManager);

            topOutputContainer.add(rangeSlider, new MinimumProportionalConstraint(0, 0, 0, 0));
            topOutputContainer.add(topOutput, new FixedProportionalConstraint(12, 0, 0, 0, 0));

            // The controller is not stored, and nothing in this class refers to it again.
            new SimpleRangeSliderController(rangeSlider, true);

            plotPanel.addTopTimeAxisComponent(topOutputContainer);
        }

        plotPanel.setLeftAxisVisible(true);
        plotPanel.setRightAxisVisible(true);

        // The right axis holds the slider for the Y range
        plotPanel.setShowLeftYAxis(true);

        // The same steps as the top block, but over the Y range model with a vertical slider.
        final MBoundedRangeRangeSliderAdapter model = new MBoundedRangeRangeSliderAdapter(plot.getView().getYRangeModel());

        // Slider containers
        final JRangeSlider rangeSlider = new JRangeSlider(model, SwingConstants.VERTICAL);

        final JComponent rightOutput = new TrapezoidRangeSlider(rangeSlider);
        rightOutput.setOpaque(true);
        rightOutput.setForeground(new Color(223, 223, 220));

        final JPanel rightOutputContainer = new JPanel();
        // Trapezoid of fixed width beside the slider
        final HorizontalProportionalLayoutManager horizontalProportionalLayoutManager = new HorizontalProportionalLayoutManager();
        rightOutputContainer.setLayout(horizontalProportionalLayoutManager);
        // The trapezoid is added before the slider here, while in the top block it is added after
        // it.
        rightOutputContainer.add(rightOutput, new FixedProportionalConstraint(12, 0, 0, 0, 0));
        rightOutputContainer.add(rangeSlider, new MinimumProportionalConstraint(0, 0, 0, 0));

        // As with the X slider, this controller is created and not kept.
        new SimpleRangeSliderController(rangeSlider, true);

        plotPanel.addRightYAxisComponent(rightOutputContainer);
    }

    public GridAxisPlotPanel getAxisPlotPanel() {
        return plotPanel;
    }

}
