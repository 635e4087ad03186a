package com.daltevex.util.java2d;

import java.awt.RenderingHints;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Default RenderingHintsModel: starts empty, stores the hints set on it and notifies its listeners
 * when a value changes. Listeners that have been garbage collected are dropped.
 */
public class SimpleRenderingHintsModel implements RenderingHintsModel {

    /**
     * Starts with no hints at all, so the copy returned by a fresh model changes nothing when
     * added to a Graphics2D.
     */
    private final RenderingHints renderingHints = new RenderingHints(null);
    private final List<WeakReference<RenderingHintsListener>> listeners = new ArrayList<WeakReference<RenderingHintsListener>>();

    public SimpleRenderingHintsModel() {
    }

    public void setRenderingHint(RenderingHints.Key key, Object value) {
        // A value equal to the current one, or a null value for a key that is unset, changes
        // nothing and fires no event.
        if (!Objects.equals(renderingHints.get(key), value)) {
            renderingHints.put(key, value);
            fireRenderingHintsChanged();
        }
    }

    public RenderingHints getRenderingHints() {
        // Callers get a clone, so they cannot change the hints without going through
        // setRenderingHint and its notification.
        return (RenderingHints) renderingHints.clone();
    }

    public void addWeakRenderingHintsListener(RenderingHintsListener listener) {
        // Only a weak reference is kept. Adding the same listener twice makes it notified twice.
        listeners.add(new WeakReference<RenderingHintsListener>(listener));
    }

    private void fireRenderingHintsChanged() {
        final RenderingHintsEvent event = new RenderingHintsEvent(this);
        // Listeners are collected first, so one that adds another listener does not disturb the
        // iteration.
        final List<RenderingHintsListener> alive = new ArrayList<RenderingHintsListener>();
        for (Iterator<WeakReference<RenderingHintsListener>> iterator = listeners.iterator(); iterator.hasNext(); ) {
            final RenderingHintsListener listener = iterator.next().get();
            if (listener == null) {
                // Cleared references are removed only here, so the list shrinks only when a hint
                // actually changes.
                iterator.remove();
            } else {
                alive.add(listener);
            }
        }
        for (RenderingHintsListener listener : alive) {
            listener.renderingHintsChanged(event);
        }
    }
}
