package com.daltevex.treemap;

/**
 * Listener of a {@link TreeMapModel}: told when the underlying table is replaced and when the tree,
 * its layout or its colors change.
 */
public interface TreeMapListener {

    /**
     * Called when the table behind the model is replaced, as opposed to the tree changes reported
     * through treeMapChanged.
     */
    void tableModelChanged();

    void treeMapChanged(TreeMapEvent event);
}
