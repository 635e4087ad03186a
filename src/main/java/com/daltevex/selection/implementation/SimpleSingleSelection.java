package com.daltevex.selection.implementation;

import com.daltevex.selection.MutableSingleSelection;
import com.daltevex.selection.SelectionEvent;
import com.daltevex.selection.SelectionListener;
import com.daltevex.selection.SingleSelectionListener;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Default in-memory {@link MutableSingleSelection} holding one value, which may be null. The
 * initial value comes from the constructor without an event. When the value really changes
 * (by {@code equals}) the {@link SingleSelectionListener}s receive a {@link SingleSelectionEvent}
 * and then the plain {@link SelectionListener}s a {@link SelectionEvent} naming the old and the
 * new value; setting an equal value fires nothing.
 */
public class SimpleSingleSelection<E> implements MutableSingleSelection<E> {

    private E selected;

    private final List<SingleSelectionListener<E>> singleListeners = new CopyOnWriteArrayList<SingleSelectionListener<E>>();

    /**
     * Kept apart from singleListeners because each list gets its own event type.
     */
    private final List<SelectionListener<E>> listeners = new CopyOnWriteArrayList<SelectionListener<E>>();

    /**
     * Creates a selection holding null.
     */
    public SimpleSingleSelection() {
        this(null);
    }

    /**
     * @param selected the initial value, may be null
     */
    public SimpleSingleSelection(E selected) {
        // No event fires here: nobody can have registered a listener yet.
        this.selected = selected;
    }

    public E getSelected() {
        return selected;
    }

    public void setSelected(E element) {
        // Objects.equals handles null on either side, so clearing an empty selection fires
        // nothing.
        if (Objects.equals(selected, element)) {
            return;
        }
        // The field is set before any listener runs, so getSelected inside a callback returns the
        // new value.
        final E previous = selected;
        selected = element;

        // Single listeners go first; the plain listeners below get their set event only
        // afterwards.
        final SingleSelectionEvent<E> singleEvent = new SingleSelectionEvent<E>(this, element);
        for (SingleSelectionListener<E> listener : singleListeners) {
            listener.selectionChanged(singleEvent);
        }

        // Old value first, then new, with null left out. Clearing reports just the old value, and
        // selecting from null reports just the new one.
        final Set<E> affected = new LinkedHashSet<E>();
        if (previous != null) {
            affected.add(previous);
        }
        if (element != null) {
            affected.add(element);
        }
        final SelectionEvent<E> event = new SelectionEvent<E>(this, Collections.unmodifiableSet(affected));
        for (SelectionListener<E> listener : listeners) {
            listener.selectionChanged(event);
        }
    }

    /**
     * Sets the value to null.
     */
    public void clearSelection() {
        setSelected(null);
    }

    public void addSingleSelectionListener(SingleSelectionListener<E> listener) {
        singleListeners.add(listener);
    }

    public void removeSingleSelectionListener(SingleSelectionListener<E> listener) {
        singleListeners.remove(listener);
    }

    public boolean isActive() {
        return selected != null;
    }

    public boolean isSelected(E element) {
        // isSelected(null) is false even while nothing is selected.
        return selected != null && selected.equals(element);
    }

    public int getSelectedCount() {
        return selected == null ? 0 : 1;
    }

    /**
     * @return an empty set when the value is null, else a set holding only the value
     */
    public Set<E> getSelectedSet() {
        return selected == null ? Collections.<E>emptySet() : Collections.singleton(selected);
    }

    public void addSelectionListener(SelectionListener<E> listener) {
        listeners.add(listener);
    }

    public void removeSelectionListener(SelectionListener<E> listener) {
        listeners.remove(listener);
    }

    public Iterator<E> iterator() {
        return getSelectedSet().iterator();
    }
}
