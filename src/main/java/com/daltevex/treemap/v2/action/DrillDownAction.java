/*
 * Swing action, bound to the Down arrow key, that moves the tree map model's current root one
 * level down toward the node under the mouse pointer. Each run clears the model's probing
 * selection and then hit-tests the rendered shapes of the current root's subtree against the
 * cursor, in the order of the model's breadth-first iterator. Before the root changes, it passes
 * the full bounds of both axis range models to the view's zoom. A leaf under the cursor sends the
 * current root back to the model's root instead.
 */
package com.daltevex.treemap.v2.action;

import com.daltevex.interval.BoundedInterval;
import com.daltevex.resources.ResourcesModel;
import com.daltevex.treemap.v2.model.MTreeMapModel;
import com.daltevex.treemap.v2.view.MTreeMapView;

import java.awt.Point;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * Drill Down action
 *
 * @param <N> the node type of the tree
 */
public class DrillDownAction<N> extends AbstractAction {

    private final MTreeMapView<N> view;

    public DrillDownAction(MTreeMapView<N> view) {
        this(view, null);
    }

    private DrillDownAction(MTreeMapView<N> view, ResourcesModel resources) {
        super("Drill Down");
        this.view = view;
        this.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0));

        if (resources != null) {
            final URL url = resources.getUrl("Down16.gif");
            if (url != null) {
                putValue(Action.SMALL_ICON, new ImageIcon(url));
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        final MTreeMapModel<N> model = view.getModel();
        final N currentRoot = model.getCurrentRoot();
        model.getProbingSelection().clearSelection();

        // getMousePosition returns null when the pointer is not over the view, for example when
        // the key is pressed with the mouse elsewhere; then nothing happens beyond clearing the
        // selection.
        Point cursorLocation = view.getMousePosition();
        if (cursorLocation != null) {
            final List<N> path = new ArrayList<N>();
            //noinspection unchecked
            for (N node : model.breadthFirstIterator(currentRoot)) {
                // Nodes the view has no rendered shape for are skipped in the hit test.
                final Shape shape = view.getRenderedShape(node);
                if (shape != null) {
                    if (shape.contains(cursorLocation.x, cursorLocation.y)) {
                        // A containing leaf met before two containing non-leaf nodes are collected
                        // ends the search by resetting to the model's root.
                        if (model.isLeaf(node)) {
                            BoundedInterval<Number> xAxis = view.getXRangeModel();
                            BoundedInterval<Number> yAxis = view.getYRangeModel();
                            view.zoom(false, xAxis.getMinimum(), xAxis.getMaximum(), yAxis.getMinimum(), yAxis.getMaximum());
                            model.setCurrentRoot(model.getRoot());
                            return;
                        }
                        path.add(node);

                        // The first containing node stays at index 0 and the second becomes the
                        // root; e.g. if the current root A and its child B both contain the
                        // cursor, path is [A, B] and B becomes the current root.
                        if (path.size() > 1) {
                            BoundedInterval<Number> xAxis = view.getXRangeModel();
                            BoundedInterval<Number> yAxis = view.getYRangeModel();
                            view.zoom(false, xAxis.getMinimum(), xAxis.getMaximum(), yAxis.getMinimum(), yAxis.getMaximum());
                            model.setCurrentRoot(path.get(1));
                            return;
                        }
                    }
                }
            }
        }


    }

}
