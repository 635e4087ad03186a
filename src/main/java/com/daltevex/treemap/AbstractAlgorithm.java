package com.daltevex.treemap;

import java.awt.geom.Rectangle2D;

/**
 * Base {@link Algorithm} with the hooks of a layout pass: startLayout runs once before the first
 * doLayout, finishLayout once after every parent below the root was laid out. It also offers a
 * size-sum helper and an iterator over a subtree.
 */
public abstract class AbstractAlgorithm implements Algorithm {

    /**
     * Called once per layout pass, after the sizes are known and the root has its shape, before
     * any doLayout; does nothing here.
     *
     * @param area  the area the root fills
     * @param model the model being laid out
     * @param root  the node that fills the area
     */
    public <N> void startLayout(Rectangle2D area, TreeMapModel<N> model, N root, TreeMapWorker worker) {
    }

    /**
     * Called once per layout pass, after every parent below the root was laid out; does nothing
     * here.
     *
     * @param bounds the area the root fills
     * @param model  the model being laid out
     * @param parent the node that fills the area
     */
    public <N> void finishLayout(Rectangle2D bounds, TreeMapModel<N> model, N parent) {
    }

    /**
     * Returns the sum of the sizes of nodes[start] up to, but not including, nodes[end].
     */
    protected double sum(MutableTreeMapNode[] nodes, int start, int end) {
        // Start equal to or above end gives 0, as the loop never runs. Indices outside the array
        // throw ArrayIndexOutOfBoundsException.
        double sum = 0;
        for (int i = start; i < end; i++) {
            // Example: sizes 3, 5, 2 with start 1 and end 3 give 7.
            sum += nodes[i].getSize();
        }
        return sum;
    }

    /**
     * Returns the nodes of the subtree under root in pre order, root first.
     */
    protected <N> Iterable<N> iterator(TreeMapModel<N> model, N root) {
        return model.preorderEnumeration(root);
    }
}
