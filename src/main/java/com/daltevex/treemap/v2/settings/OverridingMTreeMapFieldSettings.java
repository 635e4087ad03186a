/*
 * Overriding field settings layer for MTreeMapSettings: it delegates to the settings it wraps and
 * leaves the default color map to subclasses.
 */
package com.daltevex.treemap.v2.settings;

import com.daltevex.interval.MutableBoundedInterval;
import com.daltevex.treemap.OverridingTreeMapFieldSettings;
import com.daltevex.treemap.TreeMapFieldSettings;

public abstract class OverridingMTreeMapFieldSettings extends OverridingTreeMapFieldSettings implements MTreeMapFieldSettings {

    /**
     * Creates a new overriding treemap field
     *
     * @param fieldSettings the settings being overridden
     */
    public OverridingMTreeMapFieldSettings(TreeMapFieldSettings fieldSettings) {
        super(fieldSettings);
    }

    /**
     * No state of its own to reset.
     */
    public void reset() {
        // nothing to do
    }

    /**
     * Always null here, so callers must handle a missing interval.
     */
    public MutableBoundedInterval getBorderThicknessInterval() {
        return null;
    }

    @Override
    public void setProperty(String propertyName, Object value) {
        super.setProperty(propertyName, value);
    }
}
