package com.daltevex.filter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Default in-memory {@link MutableFilter}; starts with nothing filtered. It keeps, for each
 * marked element, the set of sources marking it. A {@link FilterEvent} is fired after a call that
 * changes whether some element is filtered; calls that only add or drop a mark on an element that
 * stays filtered (or unfiltered) fire nothing.
 */
public class SimpleFilter<E> implements MutableFilter<E> {

    /**
     * Invariant: no element maps to an empty set. An entry goes with its last source, which lets
     * isFiltered be a plain key lookup.
     */
    private final Map<E, Set<Object>> marks = new HashMap<E, Set<Object>>();

    /**
     * Copy-on-write lets a listener add or remove listeners during notification without breaking
     * the loop.
     */
    private final List<FilterListener<E>> listeners = new CopyOnWriteArrayList<FilterListener<E>>();

    public SimpleFilter() {
    }

    /**
     * @return true while at least one source marks the element
     */
    public boolean isFiltered(E element) {
        return marks.containsKey(element);
    }

    public void setFiltered(E element, boolean filtered, Object source) {
        Set<Object> sources = marks.get(element);
        if (filtered) {
            // First mark: the element turns filtered, so an event fires here.
            if (sources == null) {
                sources = new HashSet<Object>();
                marks.put(element, sources);
                sources.add(source);
                fireFilterChanged();
            } else {
                // Already filtered; another mark, or the same source again, changes nothing
                // visible.
                sources.add(source);
            }
        } else if (sources != null && sources.remove(source) && sources.isEmpty()) {
            marks.remove(element);
            fireFilterChanged();
        }
    }

    /**
     * Drops every mark of the source and fires one event if some element is no longer filtered.
     */
    public void clearFilter(Object source) {
        boolean changed = false;
        for (Iterator<Set<Object>> it = marks.values().iterator(); it.hasNext(); ) {
            final Set<Object> sources = it.next();
            if (sources.remove(source) && sources.isEmpty()) {
                // Removing through the iterator keeps the no-empty-set invariant while looping.
                it.remove();
                changed = true;
            }
        }
        if (changed) {
            fireFilterChanged();
        }
    }

    public void addFilterListener(FilterListener<E> listener) {
        listeners.add(listener);
    }

    public void removeFilterListener(FilterListener<E> listener) {
        listeners.remove(listener);
    }

    private void fireFilterChanged() {
        final FilterEvent event = new FilterEvent(this);
        for (FilterListener<E> listener : listeners) {
            listener.filterChanged(event);
        }
    }
}
