package com.daltevex.treemap;

import com.daltevex.colormap.MutableColorMap;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Settings of one field that override the properties set on them and fall back to the wrapped
 * (default) settings for the rest. A change of the defaults is passed on as a change of this object
 * for every property it does not override. The color map is the exception: each field gets its own,
 * built once by {@link #createDefaultColorMap()} unless one is set.
 */
public abstract class OverridingTreeMapFieldSettings extends AbstractTreeMapFieldSettings {

    private final TreeMapFieldSettings fieldSettings;

    /**
     * Each call is synchronized on its own. get holds the map's lock so its check-then-create runs
     * once.
     */
    private final Map<String, Object> overrides = Collections.synchronizedMap(new HashMap<String, Object>());

    /**
     * Creates settings that override nothing yet.
     *
     * @param fieldSettings the settings being overridden
     */
    public OverridingTreeMapFieldSettings(TreeMapFieldSettings fieldSettings) {
        this.fieldSettings = fieldSettings;
        fieldSettings.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // Changes to an overridden property are not passed on, because this object's value
                // has not changed.
                if (!overrides.containsKey(evt.getPropertyName())) {
                    firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
                }
            }
        });
    }

    /**
     * Creates the color map of this field, used until another one is set.
     */
    protected abstract MutableColorMap createDefaultColorMap();

    @Override
    Object get(String name) {
        synchronized (overrides) {
            // The color map is created once and stored as an override, so later default colorMap
            // changes are never passed on.
            if ("colorMap".equals(name) && !overrides.containsKey(name)) {
                overrides.put(name, createDefaultColorMap());
            }
            return overrides.containsKey(name) ? overrides.get(name) : fieldSettings.getValue(name);
        }
    }

    @Override
    void put(String name, Object value) {
        // The old value is read through get, so it may be the inherited value. The first put of
        // colorMap can create a default map just for this comparison.
        final Object old = get(name);
        // From now on the name stays overridden, even if the value equals the default. No event
        // fires when the value is unchanged.
        overrides.put(name, value);
        if (!Objects.equals(old, value)) {
            firePropertyChange(name, old, value);
        }
    }
}
