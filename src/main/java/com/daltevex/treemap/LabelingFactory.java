/*
 * Holds four fixed labelings as public constants, each a pair of flags for leaves and for groups,
 * plus one shared registry over them in display order with ALL as default. get resolves a saved
 * name to one of these constants, or returns null for an unknown name.
 */
package com.daltevex.treemap;

import java.util.List;

/**
 * Registry of the available {@link Labeling}s: all nodes (the default), leaves only, headers
 * (groups) only, none.
 */
public class LabelingFactory {

    public static final Labeling ALL = new NodeLabeling("All", true, true);

    public static final Labeling LEAVES = new NodeLabeling("Leaves", true, false);

    public static final Labeling HEADERS = new NodeLabeling("Headers", false, true);

    public static final Labeling NONE = new NodeLabeling("None", false, false);

    /**
     * Declared after the four constants so they are already set when this instance's registry is
     * built; placed above them, the registry would hold nulls.
     */
    private static final LabelingFactory instance = new LabelingFactory();

    private final Registry<Labeling> registry = new Registry<Labeling>(ALL, new Labeling[]{ALL, LEAVES, HEADERS, NONE});

    public static LabelingFactory getInstance() {
        return instance;
    }

    public Labeling get(String name) {
        return registry.get(name);
    }

    public Labeling getDefault() {
        return registry.getDefault();
    }

    public List<Labeling> getLabelings() {
        return registry.getEntries();
    }

    private static final class NodeLabeling implements Labeling {
        private final String name;
        private final boolean leaves;
        private final boolean groups;

        NodeLabeling(String name, boolean leaves, boolean groups) {
            this.name = name;
            this.leaves = leaves;
            this.groups = groups;
        }

        public boolean isLabeled(boolean leaf) {
            // For HEADERS, a leaf gives false and a group gives true.
            return leaf ? leaves : groups;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
