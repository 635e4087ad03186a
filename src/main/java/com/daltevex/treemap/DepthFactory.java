/*
 * Builds, once per class load, the one shared registry of depth limits: entry 0 named "All" with
 * no practical limit, then entries named "1" to "5". Lookups by name, the default and the list all
 * go to that registry, so a saved name resolves to these same instances.
 */
package com.daltevex.treemap;

import java.util.List;

/**
 * Registry of the available {@link Depth}s: all levels (the default), or the first one to five
 * levels below the current root.
 */
public class DepthFactory {

    private static final DepthFactory instance = new DepthFactory();

    private final Registry<Depth> registry;

    private DepthFactory() {
        final Depth[] depths = new Depth[6];
        // Integer.MAX_VALUE makes level <= levels true for any int level.
        depths[0] = new LevelDepth("All", Integer.MAX_VALUE);
        for (int levels = 1; levels < depths.length; levels++) {
            depths[levels] = new LevelDepth(Integer.toString(levels), levels);
        }
        registry = new Registry<Depth>(depths[0], depths);
    }

    public static DepthFactory getInstance() {
        return instance;
    }

    public Depth get(String name) {
        return registry.get(name);
    }

    public Depth getDefault() {
        return registry.getDefault();
    }

    public List<Depth> getDepths() {
        return registry.getEntries();
    }

    private static final class LevelDepth implements Depth {
        private final String name;
        private final int levels;

        LevelDepth(String name, int levels) {
            this.name = name;
            this.levels = levels;
        }

        public boolean display(int level) {
            // Inclusive: with levels 2, levels 0, 1 and 2 are drawn and level 3 is not.
            return level <= levels;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
