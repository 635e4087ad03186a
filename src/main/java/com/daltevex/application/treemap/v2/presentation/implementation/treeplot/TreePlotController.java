package com.daltevex.application.treemap.v2.presentation.implementation.treeplot;

import com.daltevex.application.treemap.v2.presentation.implementation.treeplot.model.TreePlotModel;
import com.daltevex.application.treemap.v2.presentation.implementation.treeplot.view.TreePlotView;
import com.daltevex.util.range.MBoundedRangeModel;

import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.SwingUtilities;

/**
 * Mouse controller of a {@link TreePlotView}, acting on its {@link TreePlotModel}:
 * <ul>
 * <li>the node under the mouse is probed, and the view repainted so that its tooltip follows;</li>
 * <li>a click selects the node under the mouse, or clears the selection off the nodes;</li>
 * <li>a drag draws a rubber band; on release the leaves it touches are selected, or with Shift the
 * plot zooms into it;</li>
 * <li>with Ctrl or Meta, clicked or banded nodes are toggled in the selection instead;</li>
 * <li>a double-click zooms back out to the full ranges.</li>
 * </ul>
 *
 * @param <N> the node type
 */
public class TreePlotController<N> {

    /**
     * A band no larger than this in both directions (pixels) is taken for a click.
     */
    private static final int CLICK_SIZE = 2;

    private final TreePlotView<N> view;
    private TreePlotModel<N> model;

    public TreePlotController(TreePlotView<N> view) {
        this.view = view;
        final MouseAdapter mouseHandler = new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                // Nothing happens before setModel.
                if (model != null) {
                    final N node = view.getNode(e.getPoint());
                    // The node is null when the mouse is off the nodes. The view is repainted only
                    // when over a node.
                    model.getProbing().setSelected(node);
                    if (node != null) {
                        view.repaint();
                    }
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                if (model != null) {
                    model.getProbing().clearSelection();
                }
            }

            @Override
            public void mousePressed(MouseEvent e) {
                if (model != null && SwingUtilities.isLeftMouseButton(e)) {
                    view.startRubberband(e.getX(), e.getY());
                }
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                view.stretchRubberband(e.getX(), e.getY());
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                // There is a band only if the press started one, which needs a model and the left
                // button.
                if (view.getRubberband() != null) {
                    release(e);
                }
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                // Both clicks of a double-click have already gone through press and release, so
                // they act as clicks on the selection before the zoom.
                if (model != null && SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
                    final MBoundedRangeModel x = view.getXRangeModel();
                    final MBoundedRangeModel y = view.getYRangeModel();
                    // Zooms to the full minimum and maximum of both range models.
                    view.zoom(true, x.getMinimum(), x.getMaximum(), y.getMinimum(), y.getMaximum());
                }
            }
        };
        view.addMouseListener(mouseHandler);
        view.addMouseMotionListener(mouseHandler);
    }

    public void setModel(TreePlotModel<N> model) {
        this.model = model;
    }

    private void release(MouseEvent e) {
        final Rectangle screen = view.getRubberbandScreen();
        final Rectangle2D band = view.getRubberband();
        view.stopRubberband();
        final boolean toggle = e.isControlDown() || e.isMetaDown();
        // For example, a 2 by 2 band counts as a click; a 3 by 1 band does not.
        if (screen.width <= CLICK_SIZE && screen.height <= CLICK_SIZE) {
            final N node = view.getNode(e.getPoint());
            // A click off the nodes clears the selection. With Ctrl or Meta it leaves the
            // selection unchanged.
            select(node != null ? Collections.singletonList(node) : Collections.<N>emptyList(), toggle);
        } else if (e.isShiftDown()) {
            // The band's width and height are negative when it was drawn up or to the left.
            view.zoom(true, Math.min(band.getX(), band.getX() + band.getWidth()), Math.max(band.getX(), band.getX() + band.getWidth()),
                    Math.min(band.getY(), band.getY() + band.getHeight()), Math.max(band.getY(), band.getY() + band.getHeight()));
        } else {
            // Nodes are picked by the band in screen pixels. The zoom uses the band in plot
            // coordinates.
            select(view.getTreeMapNodes(screen), toggle);
        }
    }

    private void select(Collection<N> nodes, boolean toggle) {
        if (toggle) {
            // The copy keeps the current order. Toggled-in nodes come after it.
            final Set<N> selected = new LinkedHashSet<N>(model.getSelection().getSelectedSet());
            for (N node : nodes) {
                // Present nodes are removed and absent ones added. A node listed twice cancels
                // out.
                if (!selected.remove(node)) {
                    selected.add(node);
                }
            }
            model.getSelection().setSelectedElements(selected);
        } else {
            model.getSelection().setSelectedElements(nodes);
        }
    }
}
