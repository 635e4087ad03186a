package com.daltevex.selection.implementation;

import com.daltevex.selection.MutableSelection;
import com.daltevex.selection.SelectionEvent;
import com.daltevex.selection.SelectionListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Default in-memory {@link MutableSelection}. It starts empty and keeps the selected elements in
 * insertion order. A {@link SelectionEvent} is fired synchronously after each change of the
 * contents, and none when a call leaves the contents as they were, so two-way bindings that write
 * back the same contents come to rest.
 */
public class SimpleSelection<E> implements MutableSelection<E> {

    private final Set<E> selected = new LinkedHashSet<E>();

    /**
     * Handed out so callers can read but not change the contents. It shows later changes without
     * being fetched again.
     */
    private final Set<E> selectedView = Collections.unmodifiableSet(selected);

    /**
     * Copy-on-write, so a listener may add or remove listeners while an event is being delivered.
     */
    private final List<SelectionListener<E>> listeners = new CopyOnWriteArrayList<SelectionListener<E>>();

    public SimpleSelection() {
    }

    public boolean isActive() {
        return !selected.isEmpty();
    }

    public boolean isSelected(E element) {
        return selected.contains(element);
    }

    public int getSelectedCount() {
        return selected.size();
    }

    /**
     * @return a read-only view of the selected elements, in insertion order
     */
    public Set<E> getSelectedSet() {
        return selectedView;
    }

    public void addSelectionListener(SelectionListener<E> listener) {
        listeners.add(listener);
    }

    public void removeSelectionListener(SelectionListener<E> listener) {
        listeners.remove(listener);
    }

    public void setSelected(E element) {
        replace(Collections.singletonList(element));
    }

    /**
     * Replaces the selection; a null array clears it (the settings may hold no group-by fields).
     */
    @SuppressWarnings("unchecked")
    public void setSelectedElements(Object[] elements) {
        replace(elements == null ? Collections.<E>emptyList() : (List<E>) Arrays.asList(elements));
    }

    public void setSelectedElements(Collection<? extends E> elements) {
        replace(elements);
    }

    public void clearSelection() {
        replace(Collections.<E>emptyList());
    }

    public Iterator<E> iterator() {
        return selectedView.iterator();
    }

    /**
     * Replaces the contents and fires one event listing the elements that were added or removed.
     * The new order is the order of the given elements; a call that only reorders the same
     * elements still counts as a change, because the order is the group-by level order.
     */
    private void replace(Collection<? extends E> elements) {
        // Duplicates in the input collapse to their first occurrence, and that occurrence fixes
        // their position.
        final Set<E> newSelected = new LinkedHashSet<E>(elements);
        // Compared as lists so that a reorder counts as a change. Set equality would ignore order.
        if (new ArrayList<E>(newSelected).equals(new ArrayList<E>(selected))) {
            return;
        }
        // Added elements come first in the new order, then removed ones in the old order. Example:
        // [a, b] to [b, c] gives {c, a}. A pure reorder such as [a, b] to [b, a] fires with an
        // empty set.
        final Set<E> affected = new LinkedHashSet<E>(newSelected);
        affected.removeAll(selected);
        for (E element : selected) {
            if (!newSelected.contains(element)) {
                affected.add(element);
            }
        }
        // The contents change before any listener runs, so listeners see the new state.
        selected.clear();
        selected.addAll(newSelected);
        final SelectionEvent<E> event = new SelectionEvent<E>(this, Collections.unmodifiableSet(affected));
        for (SelectionListener<E> listener : listeners) {
            listener.selectionChanged(event);
        }
    }
}
