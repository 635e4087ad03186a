package com.daltevex.data.type;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Cell value for a hierarchy path such as a/b/c, from the top level down. Paths sort level by
 * level, a path before the paths below it.
 */
public class HierarchyElement implements Comparable<HierarchyElement>, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Separates the levels in {@link #toString()}.
     */
    public static final String SEPARATOR = "/";

    private final String[] path;

    public HierarchyElement(String... path) {
        // Copied, so the caller cannot change the path after construction.
        this.path = path.clone();
    }

    /**
     * @return the levels, the top one first
     */
    public String[] getPath() {
        // A copy is returned, so the path stays fixed.
        return path.clone();
    }

    @Override
    public int compareTo(HierarchyElement o) {
        // Compares level by level, and a prefix sorts first: ["a"] before ["a","b"] before ["b"].
        return Arrays.compare(path, o.path);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof HierarchyElement && Arrays.equals(path, ((HierarchyElement) o).path);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(path);
    }

    /**
     * @return the levels joined by {@link #SEPARATOR}, for example "a/b/c"
     */
    @Override
    public String toString() {
        // A level containing "/" cannot be told apart after joining. DefaultTypemapModel splits at
        // "/", so that level comes back as two.
        return String.join(SEPARATOR, path);
    }
}
