/*
 * Assembles a tree plot panel from a TreePlotView, a TreePlotController bound to that view, and an
 * optional TreePlotModel. The base constructor stacks the view's renderers, builds the controller,
 * then adds the view under an OverlayLayout. The model-taking constructors chain to that setup
 * before wrapping the MTreeMapModel in a TreePlotModel. setModel hands one model to both the view
 * and the controller.
 */
package com.daltevex.application.treemap.v2.presentation.implementation.treeplot;

import com.daltevex.application.treemap.v2.presentation.implementation.treeplot.model.TreePlotModel;
import com.daltevex.application.treemap.v2.presentation.implementation.treeplot.view.TreePlotView;
import com.daltevex.application.treemap.v2.presentation.implementation.treeplot.view.renderer.GridTreePlotRenderer;
import com.daltevex.application.treemap.v2.presentation.implementation.treeplot.view.renderer.LeafNodeRenderer;
import com.daltevex.application.treemap.v2.presentation.implementation.treeplot.view.renderer.NodesTreePlotRenderer;
import com.daltevex.application.treemap.v2.presentation.implementation.treeplot.view.renderer.ParentNodeRenderer;
import com.daltevex.application.treemap.v2.presentation.implementation.treeplot.view.renderer.SelectionNodeRenderer;
import com.daltevex.application.treemap.v2.presentation.implementation.treeplot.view.renderer.ToolTipTreePlotRenderer;
import com.daltevex.treemap.v2.model.MTreeMapModel;
import com.daltevex.util.java2d.RenderingHintsModel;

import javax.swing.JPanel;
import javax.swing.OverlayLayout;

public class MTreePlot extends JPanel {

    // View
    private final TreePlotView view;
    // Model
    private TreePlotModel plotModel;
    // Controller
    private final TreePlotController controller;

    public MTreePlot() {
        // The cast picks this class's RenderingHintsModel constructor, since a bare null would
        // also match the MTreeMapModel one.
        this((RenderingHintsModel) null);
    }

    public MTreePlot(RenderingHintsModel renderingHintsModel) {
        setLayout(new OverlayLayout(this));

        // Create the view
        view = new TreePlotView(renderingHintsModel);

        // Add the grid as background
        view.addProgressiveRenderer(new GridTreePlotRenderer());
        // Add nodes
        view.addProgressiveRenderer(new NodesTreePlotRenderer<>(new ParentNodeRenderer()));
        // Grid, parent and leaf renderers are added in this order, before the selection and
        // tooltip renderers.
        view.addProgressiveRenderer(new NodesTreePlotRenderer<>(new LeafNodeRenderer()));

        // Add selection
        view.addRenderer(new NodesTreePlotRenderer<>(new SelectionNodeRenderer<>()));

        // Add tooltip
        view.addRenderer(new ToolTipTreePlotRenderer<>());

        // Create the controller
        controller = new TreePlotController<>(view);

        add(view);

        validate();
    }

    public MTreePlot(MTreeMapModel treeMapModel) {
        this(treeMapModel, null);
    }

    public MTreePlot(MTreeMapModel treeMapModel, RenderingHintsModel renderingHintsModel) {
        // Chaining runs the full view and controller setup first, so setModel below finds both
        // final fields already assigned.
        this(renderingHintsModel);
        // Create the model
        setModel(new TreePlotModel<>(treeMapModel));
    }

    public void setModel(TreePlotModel model) {
        // Passing the instance already held does nothing; any other value, null included, is
        // passed on to both the view and the controller.
        if (this.plotModel != model) {
            this.plotModel = model;
            view.setModel(model);
            controller.setModel(model);
        }
    }

    public TreePlotView getView() {
        return view;
    }

    /**
     * Returns null after either constructor that takes no tree map model, until setModel is
     * called.
     */
    public TreePlotModel getModel() {
        return plotModel;
    }

    public TreePlotController getController() {
        return controller;
    }

}
