package com.daltevex.treemap;

/**
 * Which nodes get a label: leaves, groups (drawn as headers), both or none; its toString is its
 * name in {@link LabelingFactory}.
 */
public interface Labeling {

    /**
     * Returns whether a leaf (true) or a group (false) is labeled.
     */
    boolean isLabeled(boolean leaf);
}
