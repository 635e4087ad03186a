/*
 * Swing action, bound to the Up arrow key, that moves the tree map model's current root to its
 * parent. Each run clears the probing selection. Only when the current root is not the model's
 * root does it pass both axis range models' full bounds to the view's zoom and then set the parent
 * as the current root.
 */
package com.daltevex.treemap.v2.action;

import com.daltevex.interval.BoundedInterval;
import com.daltevex.resources.ResourcesModel;
import com.daltevex.treemap.v2.model.MTreeMapModel;
import com.daltevex.treemap.v2.view.MTreeMapView;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * Drill up action.
 *
 * @param <N> the node type of the tree
 */
public class DrillUpAction<N> extends AbstractAction{

    private final MTreeMapView<N> view;

    public DrillUpAction(MTreeMapView<N> view) {
        this(view, null);
    }

    private DrillUpAction(MTreeMapView<N> view, ResourcesModel resources) {
        super("Drill Up");
        this.view = view;
        this.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0));

        if (resources != null) {
            final URL url = resources.getUrl("Up16.gif");
            if (url != null) {
                putValue(Action.SMALL_ICON, new ImageIcon(url));
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        final MTreeMapModel<N> model = view.getModel();
        model.getProbingSelection().clearSelection();

        // At the model's root there is no parent to move to, so the run ends once the selection is
        // cleared.
        if (!model.isRoot(model.getCurrentRoot())) {
            BoundedInterval<Number> xAxis = view.getXRangeModel();
            BoundedInterval<Number> yAxis = view.getYRangeModel();
            view.zoom(false, xAxis.getMinimum(), xAxis.getMaximum(), yAxis.getMinimum(), yAxis.getMaximum());
            model.setCurrentRoot(model.getParent(model.getCurrentRoot()));
        }
    }
}
