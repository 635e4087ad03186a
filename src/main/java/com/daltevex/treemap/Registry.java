package com.daltevex.treemap;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The list behind each strategy factory: strategies looked up by the name their toString gives
 * (the name saved files use), with one default.
 */
final class Registry<T> {

    private final List<T> entries;
    private final T defaultEntry;

    Registry(T defaultEntry, T[] entries) {
        // The array is cloned so later changes to the caller's array don't reach the list, and
        // wrapped so callers of getEntries cannot change it.
        this.entries = Collections.unmodifiableList(Arrays.asList(entries.clone()));
        this.defaultEntry = defaultEntry;
    }

    /**
     * Returns the entry whose toString is the name, or null.
     */
    T get(String name) {
        // Linear scan in registration order, so with duplicate names the first entry wins.
        for (T entry : entries) {
            if (entry.toString().equals(name)) {
                return entry;
            }
        }
        return null;
    }

    T getDefault() {
        return defaultEntry;
    }

    List<T> getEntries() {
        return entries;
    }
}
