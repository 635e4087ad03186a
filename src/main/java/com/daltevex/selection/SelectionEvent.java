package com.daltevex.selection;

import java.util.EventObject;
import java.util.Set;

/**
 * Change notice of a {@link Selection}.
 */
public class SelectionEvent<E> extends EventObject {

    /**
     * Holds both newly selected and newly deselected elements. To tell them apart, ask the
     * source's isSelected for each one.
     */
    private final Set<E> affected;

    /**
     * @param source   the selection that changed
     * @param affected the elements whose selected state changed
     */
    public SelectionEvent(Selection<E> source, Set<E> affected) {
        super(source);
        this.affected = affected;
    }

    /**
     * @return the elements whose selected state changed, added or removed
     */
    public Set<E> getAffected() {
        return affected;
    }
}
