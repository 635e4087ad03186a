/*
 * Holds the display settings of one tree map model and reports every change through a single
 * PropertyChangeSupport. Most properties live in a synchronized map keyed by name and written by
 * set, which fires only when the new value is not deeply equal to the old one. The six 3D values
 * live in bounded intervals, and relay forwards their changes under the property's name. Per-field
 * settings are built lazily for each valid field over one shared default object, and all their
 * events are forwarded unchanged. The constructor wires the relays, seeds the field assignments,
 * creates the defaults and calls resetToDefaults before any outside listener can be added.
 */
package com.daltevex.treemap;

import com.daltevex.colormap.MutableColorMap;
import com.daltevex.interval.IntervalEvent;
import com.daltevex.interval.IntervalListener;
import com.daltevex.interval.MutableBoundedInterval;
import com.daltevex.interval.SimpleBoundedInterval;

import java.awt.Color;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Standard bound {@link TreeMapSettings} of a model: field assignments, depth, rendering, the 3D
 * height and light-source intervals, colors, hide flags and the layout dimension, plus per-field
 * settings created on first request on top of the default field settings. Changes fire only when a
 * value really changes (arrays compared by content).
 */
public class DefaultTreeMapSettings implements TreeMapSettings {

    /**
     * The first argument is the default start, the same value resetToDefaults restores; the last
     * two bound it, so light X and Y range over -10..10 and Z over 0..20.
     */
    protected MutableBoundedInterval maximumHeight = new SimpleBoundedInterval(0.03, 0, 0, 1);
    protected MutableBoundedInterval lightSourceHeight = new SimpleBoundedInterval(0.25, 0, 0, 1);
    protected MutableBoundedInterval lightSourceAmbient = new SimpleBoundedInterval(0.5, 0, 0, 1);
    protected MutableBoundedInterval lightSourceX = new SimpleBoundedInterval(-1, 0, -10, 10);
    protected MutableBoundedInterval lightSourceY = new SimpleBoundedInterval(-1, 0, -10, 10);
    protected MutableBoundedInterval lightSourceZ = new SimpleBoundedInterval(10, 0, 0, 20);

    private final TreeMapModel model;
    private final PropertyChangeSupport support = new PropertyChangeSupport(this);
    /**
     * Holds every property except the six interval values and showPopup; the keys are the names
     * events carry, so getValue and listeners use the same strings.
     */
    private final Map<String, Object> values = Collections.synchronizedMap(new HashMap<String, Object>());
    /**
     * A plain HashMap: every access goes through getFieldSettings, which locks it.
     */
    private final Map<TreeMapField, TreeMapFieldSettings> fieldSettings = new HashMap<TreeMapField, TreeMapFieldSettings>();
    /**
     * Only fields given an explicit setShowPopup appear here; a missing entry means shown.
     */
    private final Map<TreeMapField, Boolean> showPopup = Collections.synchronizedMap(new HashMap<TreeMapField, Boolean>());
    /**
     * Shared base of every per-field settings object, also returned for null or invalid fields.
     */
    private final TreeMapFieldSettings defaultFieldSettings;

    /**
     * Passes the changes of every field settings object on, with that object as the source.
     */
    private final PropertyChangeListener fieldSettingsRelay = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            // The event is passed on whole, so its source stays the field settings object and
            // listeners can tell field-level changes from these settings' own.
            support.firePropertyChange(evt);
        }
    };

    public DefaultTreeMapSettings(TreeMapModel model) {
        this.model = model;

        relay(maximumHeight, "maximumHeight");
        relay(lightSourceHeight, "lightSourceHeight");
        relay(lightSourceAmbient, "lightSourceAmbient");
        relay(lightSourceX, "lightSourceX");
        relay(lightSourceY, "lightSourceY");
        relay(lightSourceZ, "lightSourceZ");

        // Seeds the properties resetToDefaults leaves alone, so the field getters never start out
        // null. The dimension is not seeded, so getDimension returns null until a size is set.
        values.put("groupByField", new TreeMapField[0]);
        values.put("labelsField", new TreeMapField[0]);
        values.put("sizeField", new NoTreeMapField());
        values.put("colorField", new NoTreeMapField());
        values.put("heightField", new NoTreeMapField());
        values.put("backgroundField", new NoTreeMapField());
        values.put("dimensionFixed", false);

        // Created after the map is seeded and before resetToDefaults; the relay makes changes to
        // the default field settings reach listeners here.
        defaultFieldSettings = createDefaultTreeMapFieldSettings();
        defaultFieldSettings.addPropertyChangeListener(fieldSettingsRelay);

        // Fills depth, rendering, progressive, the hide flags and the colors, which the Boolean
        // and enum getters need before they can be read; no outside listener exists yet, so these
        // sets reach no one.
        resetToDefaults();
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        support.addPropertyChangeListener(propertyName, listener);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        support.removePropertyChangeListener(listener);
    }

    /**
     * Restores depth, rendering, progressive mode, hide flags, colors and the 3D intervals; the
     * field assignments and the dimension are kept.
     */
    public void resetToDefaults() {
        // Every setter here goes through set, so restoring a value already in place fires no
        // event; the setStart calls fire through relay, and PropertyChangeSupport drops events
        // whose old and new values are equal.
        setDepth(DepthFactory.getInstance().getDefault());
        setRendering(RenderingFactory.getInstance().getDefault());
        setProgressive(TreeMapView.Progressive.Disabled);
        setHideSearchResults(false);
        setHideFilterResults(false);
        setTooltipBackground(new Color(255, 255, 225));
        setProbingColor(Color.yellow);
        setSelectionColor(Color.red);
        maximumHeight.setStart(0.03);
        lightSourceHeight.setStart(0.25);
        lightSourceAmbient.setStart(0.5);
        lightSourceX.setStart(-1);
        lightSourceY.setStart(-1);
        lightSourceZ.setStart(10);
    }

    /**
     * Returns the default field settings for null or an invalid field; otherwise the settings of
     * that field, created on the first request by createOverridingTreeMapFieldSettings and kept.
     */
    public TreeMapFieldSettings getFieldSettings(TreeMapField field) {
        if (field == null || !field.isValid()) {
            return getDefaultFieldSettings();
        }
        // Lookup and creation happen under one lock, so two threads asking for the same new field
        // get the same object and only one relay is attached.
        synchronized (fieldSettings) {
            TreeMapFieldSettings settings = fieldSettings.get(field);
            if (settings == null) {
                // Each new object is built over the shared default field settings.
                settings = createOverridingTreeMapFieldSettings(getDefaultFieldSettings(), model, field);
                settings.addPropertyChangeListener(fieldSettingsRelay);
                fieldSettings.put(field, settings);
            }
            return settings;
        }
    }

    public TreeMapFieldSettings getDefaultFieldSettings() {
        return defaultFieldSettings;
    }

    /**
     * Creates the default field settings; called once, from the constructor.
     */
    protected TreeMapFieldSettings createDefaultTreeMapFieldSettings() {
        return new DefaultTreeMapFieldSettings();
    }

    /**
     * Creates the settings of one field on top of the default field settings; the field's color
     * map comes from the model.
     */
    protected TreeMapFieldSettings createOverridingTreeMapFieldSettings(TreeMapFieldSettings fieldSettings, final TreeMapModel treeMapModel, final TreeMapField field) {
        return new OverridingTreeMapFieldSettings(fieldSettings) {
            protected MutableColorMap createDefaultColorMap() {
                return treeMapModel.createDefaultColorMap(field);
            }
        };
    }

    public TreeMapField[] getGroupByTreeMapFields() {
        // Returns the stored array itself, unlike getDimension, which copies.
        return (TreeMapField[]) values.get("groupByField");
    }

    public void setGroupByTreeMapFields(TreeMapField[] fields) {
        set("groupByField", fields);
    }

    public TreeMapField[] getLabelTreeMapFields() {
        return (TreeMapField[]) values.get("labelsField");
    }

    public void setLabelsTreeMapFields(TreeMapField[] fields) {
        set("labelsField", fields);
    }

    public TreeMapField getSizeTreeMapField() {
        return (TreeMapField) values.get("sizeField");
    }

    public void setSizeTreeMapField(TreeMapField field) {
        set("sizeField", field);
    }

    /**
     * Sizes by the first column with this name; nothing changes if there is none.
     */
    public void setSizeByName(String name) {
        final TreeMapField field = model.getTreeMapField(name);
        if (field != null) {
            setSizeTreeMapField(field);
        }
    }

    public TreeMapField getColorTreeMapField() {
        return (TreeMapField) values.get("colorField");
    }

    public void setColorTreeMapField(TreeMapField field) {
        set("colorField", field);
    }

    /**
     * Colors by the first column with this name; nothing changes if there is none.
     */
    public void setColorByName(String name) {
        final TreeMapField field = model.getTreeMapField(name);
        if (field != null) {
            setColorTreeMapField(field);
        }
    }

    public TreeMapField getHeightTreeMapField() {
        return (TreeMapField) values.get("heightField");
    }

    public void setHeightTreeMapField(TreeMapField field) {
        set("heightField", field);
    }

    public TreeMapField getBackgroundTreeMapField() {
        return (TreeMapField) values.get("backgroundField");
    }

    public void setBackgroundTreeMapField(TreeMapField field) {
        set("backgroundField", field);
    }

    public Depth getDepth() {
        return (Depth) values.get("depth");
    }

    public void setDepth(Depth depth) {
        set("depth", depth);
    }

    public Rendering getRendering() {
        return (Rendering) values.get("rendering");
    }

    public void setRendering(Rendering rendering) {
        set("rendering", rendering);
    }

    public TreeMapView.Progressive getProgressive() {
        return (TreeMapView.Progressive) values.get("progressive");
    }

    public void setProgressive(TreeMapView.Progressive progressive) {
        set("progressive", progressive);
    }

    public boolean isHideSearchResults() {
        // Never null after construction: resetToDefaults sets it, and the setter boxes a
        // primitive.
        return (Boolean) values.get("hideSearchResults");
    }

    public void setHideSearchResults(boolean hide) {
        set("hideSearchResults", hide);
    }

    public boolean isHideFilterResults() {
        return (Boolean) values.get("hideFilterResults");
    }

    public void setHideFilterResults(boolean hide) {
        set("hideFilterResults", hide);
    }

    /**
     * Returns whether the tooltip lists this field; true unless set otherwise.
     */
    public boolean getShowPopup(TreeMapField field) {
        // A field never passed to setShowPopup gives true; one set to false gives false. A null
        // field is looked up like any other key.
        final Boolean show = showPopup.get(field);
        return show == null || show;
    }

    public void setShowPopup(TreeMapField field, boolean show) {
        // The old value is read before the put so the event can carry it; the event names no
        // field, so listeners must re-read the fields they care about, and setting the current
        // value fires nothing.
        final boolean old = getShowPopup(field);
        showPopup.put(field, show);
        support.firePropertyChange("showPopup", old, show);
    }

    /**
     * Returns the fields of all columns the tooltip lists, in column order.
     */
    public List<TreeMapField> getPopupTreeMapFields() {
        final List<TreeMapField> fields = new ArrayList<TreeMapField>();
        // Walks column indexes from 0 to getColumnCount() - 1 and builds a new list on each call.
        for (int i = 0; i < model.getColumnCount(); i++) {
            final TreeMapField field = model.getTreeMapField(i);
            if (getShowPopup(field)) {
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * Returns the height of the highest 3D block, as a fraction of the smaller side of the area.
     */
    public double getMaximumHeight() {
        return maximumHeight.getStart();
    }

    public void setMaximumHeight(double value) {
        maximumHeight.setStart(value);
    }

    public double getLightSourceHeight() {
        return lightSourceHeight.getStart();
    }

    public void setLightSourceHeight(double value) {
        lightSourceHeight.setStart(value);
    }

    public double getLightSourceAmbient() {
        return lightSourceAmbient.getStart();
    }

    public void setLightSourceAmbient(double value) {
        lightSourceAmbient.setStart(value);
    }

    public double getLightSourceX() {
        return lightSourceX.getStart();
    }

    public void setLightSourceX(double value) {
        lightSourceX.setStart(value);
    }

    public double getLightSourceY() {
        return lightSourceY.getStart();
    }

    public void setLightSourceY(double value) {
        lightSourceY.setStart(value);
    }

    public double getLightSourceZ() {
        return lightSourceZ.getStart();
    }

    public void setLightSourceZ(double value) {
        lightSourceZ.setStart(value);
    }

    public Color getTooltipBackground() {
        return (Color) values.get("tooltipBackground");
    }

    public void setTooltipBackground(Color color) {
        set("tooltipBackground", color);
    }

    public Color getProbingColor() {
        return (Color) values.get("probingColor");
    }

    public void setProbingColor(Color color) {
        set("probingColor", color);
    }

    public Color getSelectionColor() {
        return (Color) values.get("selectionColor");
    }

    public void setSelectionColor(Color color) {
        set("selectionColor", color);
    }

    public Dimension getDimension() {
        final Dimension dimension = (Dimension) values.get("dimension");
        // Returns a copy, and setDimension stores a copy, so changing a caller's Dimension never
        // alters the stored size without an event.
        return dimension == null ? null : new Dimension(dimension);
    }

    /**
     * Sets the size of the area the tree is laid out in; the model lays the tree out again.
     */
    public void setDimension(Dimension dimension) {
        set("dimension", dimension == null ? null : new Dimension(dimension));
    }

    /**
     * Returns true when the dimension is set by the user rather than following the view's size.
     */
    public boolean isDimensionFixed() {
        // Seeded false in the constructor, so unboxing never meets null.
        return (Boolean) values.get("dimensionFixed");
    }

    public void setDimensionFixed(boolean fixed) {
        set("dimensionFixed", fixed);
    }

    /**
     * The six interval properties are read from their intervals because the map never holds them;
     * any other name is looked up in the map, a Dimension is copied as in getDimension, and an
     * unknown name gives null.
     */
    public Object getValue(String propertyName) {
        if ("maximumHeight".equals(propertyName)) {
            return getMaximumHeight();
        } else if ("lightSourceHeight".equals(propertyName)) {
            return getLightSourceHeight();
        } else if ("lightSourceAmbient".equals(propertyName)) {
            return getLightSourceAmbient();
        } else if ("lightSourceX".equals(propertyName)) {
            return getLightSourceX();
        } else if ("lightSourceY".equals(propertyName)) {
            return getLightSourceY();
        } else if ("lightSourceZ".equals(propertyName)) {
            return getLightSourceZ();
        }
        final Object value = values.get(propertyName);
        return value instanceof Dimension ? new Dimension((Dimension) value) : value;
    }

    /**
     * deepEquals compares arrays by content: replacing the group-by fields with a new array
     * holding the same fields fires nothing, while a real change fires with both the old and the
     * new value.
     */
    private void set(String name, Object value) {
        final Object old = values.put(name, value);
        if (!Objects.deepEquals(old, value)) {
            support.firePropertyChange(name, old, value);
        }
    }

    /**
     * value caches the last start so each event carries the old value; setLightSourceZ(12) after
     * the default 10 fires lightSourceZ with 10.0 and 12.0.
     */
    private void relay(final MutableBoundedInterval interval, final String name) {
        interval.addIntervalListener(new IntervalListener() {
            private double value = interval.getStart();

            public void intervalChanged(IntervalEvent event) {
                final double old = value;
                value = interval.getStart();
                support.firePropertyChange(name, old, value);
            }
        });
    }
}
