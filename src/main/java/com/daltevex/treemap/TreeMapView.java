package com.daltevex.treemap;

import java.awt.Point;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/**
 * Swing component that paints a {@link TreeMapModel}, with its rendering hints and a progressive
 * (incremental) painting mode.
 *
 * @param <N> the node type
 */
public abstract class TreeMapView<N> extends JComponent {

    /**
     * How the view paints while the layout is still being computed: not at all, or the nodes laid
     * out so far.
     */
    public enum Progressive {
        /**
         * Disabled paints only once layout is done; Incremental paints the nodes laid out so far.
         */
        Disabled, Incremental
    }

    public abstract TreeMapModel<N> getModel();

    public abstract void setModel(TreeMapModel<N> model);

    public abstract Progressive getProgressive();

    public abstract void setProgressive(Progressive progressive);

    /**
     * Hints applied to the Graphics2D the view paints with.
     */
    public abstract RenderingHints getRenderingHints();

    public abstract void setRenderingHints(RenderingHints renderingHints);

    /**
     * Returns the deepest displayed node under a point of the view, or null.
     */
    public abstract N getNode(Point point);
}
