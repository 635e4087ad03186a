/*
 * Implements every typed getter and setter of TreeMapFieldSettings as a cast around the abstract
 * get and put, so a subclass only has to store values by name and fire their changes. Generic
 * callers go through getValue and setProperty, which first map the aliases used in saved files
 * onto property names and then check the name against PROPERTIES. Listener registration and event
 * firing share one PropertyChangeSupport whose source is this object. The value stored under a
 * name must have the type its typed getter casts to, since neither put nor setProperty checks
 * types.
 */
package com.daltevex.treemap;

import com.daltevex.colormap.MutableColorMap;

import java.awt.Color;
import java.awt.Font;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.Format;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The typed accessors of {@link TreeMapFieldSettings}, written once on top of reading and writing
 * a property by name; subclasses decide where values live. Events are fired through
 * {@link #firePropertyChange}, only when a value really changes.
 */
abstract class AbstractTreeMapFieldSettings implements TreeMapFieldSettings {

    /**
     * Every name get and put may see; each of the 33 has a typed getter and setter below, and
     * lookups are exact and case-sensitive, so only the aliases in canonical are accepted in
     * another spelling.
     */
    static final Set<String> PROPERTIES = new HashSet<String>(Arrays.asList(
            "format", "colorMap", "algorithm", "aggregation", "scale", "nesting", "ordering", "labeling",
            "labelingFont", "labelingForeground", "labelingEffectColor", "labelingEffect", "labelingEffectOpacity",
            "labelingHorizontalAlignment", "labelingVerticalAlignment", "labelingRendering", "labelingMinimumCharactersToDisplay",
            "headerFont", "headerForeground", "headerBackground", "headerEffectColor", "headerEffect", "headerEffectOpacity",
            "headerHorizontalAlignment", "headerVerticalAlignment", "headerRendering", "headerMinimumCharactersToDisplay",
            "tooltipFont", "tooltipForeground", "tooltipRendering", "borderColor", "borderThickness", "showTooltipLabel"));

    /**
     * Built with this object as the bean, so every event's source is the settings object; it holds
     * both the listeners for all properties and those for a single name.
     */
    private final PropertyChangeSupport support = new PropertyChangeSupport(this);

    /**
     * Returns the current value of a known property.
     */
    abstract Object get(String name);

    /**
     * Stores the value of a known property and fires its change.
     */
    abstract void put(String name, Object value);

    /**
     * Called by put implementations; PropertyChangeSupport itself drops the event when old and new
     * values are equal and non-null, so a put that stores an unchanged value notifies no one.
     */
    void firePropertyChange(String name, Object oldValue, Object newValue) {
        support.firePropertyChange(name, oldValue, newValue);
    }

    /**
     * The listener hears only events fired with exactly this name; the name is taken as given,
     * without the alias mapping of getValue and setProperty.
     */
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        support.addPropertyChangeListener(propertyName, listener);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }

    /**
     * Removes a listener added without a name; one added through the named overload sits in a
     * separate per-name list and stays registered through this method.
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        support.removePropertyChangeListener(listener);
    }

    /**
     * Unknown names, null included, yield null instead of an exception, so a null result does not
     * tell an unknown name from a property whose value is null; setProperty throws for the same
     * names.
     */
    public Object getValue(String propertyName) {
        final String name = canonical(propertyName);
        return PROPERTIES.contains(name) ? get(name) : null;
    }

    /**
     * The value goes to put unchecked: setProperty("borderThickness", 2) stores an Integer, and
     * getBorderThickness then fails casting it to Double.
     */
    public void setProperty(String propertyName, Object value) {
        final String name = canonical(propertyName);
        if (!PROPERTIES.contains(name)) {
            throw new IllegalArgumentException("Unknown property " + propertyName);
        }
        put(name, value);
    }

    /**
     * Maps the names saved files use to the property names.
     */
    private static String canonical(String name) {
        // Only these two exact spellings are mapped: colormap becomes colorMap and showLabel
        // becomes showTooltipLabel; any other name, null included, is returned unchanged and then
        // checked against PROPERTIES.
        if ("colormap".equals(name)) {
            return "colorMap";
        } else if ("showLabel".equals(name)) {
            return "showTooltipLabel";
        }
        return name;
    }

    /**
     * The typed accessors below skip the PROPERTIES check, as their names are constants that are
     * all in the set; the object getters cast whatever get returns, so a null value passes
     * through.
     */
    public Format getFormat() {
        return (Format) get("format");
    }

    public void setFormat(Format format) {
        put("format", format);
    }

    public MutableColorMap getColorMap() {
        return (MutableColorMap) get("colorMap");
    }

    public void setColorMap(MutableColorMap colorMap) {
        put("colorMap", colorMap);
    }

    public Algorithm getAlgorithm() {
        return (Algorithm) get("algorithm");
    }

    public void setAlgorithm(Algorithm algorithm) {
        put("algorithm", algorithm);
    }

    public Aggregation getAggregation() {
        return (Aggregation) get("aggregation");
    }

    public void setAggregation(Aggregation aggregation) {
        put("aggregation", aggregation);
    }

    public Scale getScale() {
        return (Scale) get("scale");
    }

    public void setScale(Scale scale) {
        put("scale", scale);
    }

    public Nesting getNesting() {
        return (Nesting) get("nesting");
    }

    public void setNesting(Nesting nesting) {
        put("nesting", nesting);
    }

    public Ordering getOrdering() {
        return (Ordering) get("ordering");
    }

    public void setOrdering(Ordering ordering) {
        put("ordering", ordering);
    }

    public Labeling getLabeling() {
        return (Labeling) get("labeling");
    }

    public void setLabeling(Labeling labeling) {
        put("labeling", labeling);
    }

    public Font getLabelingFont() {
        return (Font) get("labelingFont");
    }

    public void setLabelingFont(Font font) {
        put("labelingFont", font);
    }

    public Color getLabelingForeground() {
        return (Color) get("labelingForeground");
    }

    public void setLabelingForeground(Color color) {
        put("labelingForeground", color);
    }

    public Color getLabelingEffectColor() {
        return (Color) get("labelingEffectColor");
    }

    public void setLabelingEffectColor(Color color) {
        put("labelingEffectColor", color);
    }

    public EnhancedJLabel.Effect getLabelingEffect() {
        return (EnhancedJLabel.Effect) get("labelingEffect");
    }

    public void setLabelingEffect(EnhancedJLabel.Effect effect) {
        put("labelingEffect", effect);
    }

    /**
     * Unboxes the stored value, so it must be a non-null Float: a missing value throws
     * NullPointerException, and a Double stored through setProperty throws ClassCastException.
     */
    public float getLabelingEffectOpacity() {
        return (Float) get("labelingEffectOpacity");
    }

    public void setLabelingEffectOpacity(float opacity) {
        // The float is autoboxed to Float, the type getLabelingEffectOpacity casts back to.
        put("labelingEffectOpacity", opacity);
    }

    /**
     * Alignments are stored as boxed Integer; the same null and type rules as for the opacity
     * apply.
     */
    public int getLabelingHorizontalAlignment() {
        return (Integer) get("labelingHorizontalAlignment");
    }

    public void setLabelingHorizontalAlignment(int alignment) {
        put("labelingHorizontalAlignment", alignment);
    }

    public int getLabelingVerticalAlignment() {
        return (Integer) get("labelingVerticalAlignment");
    }

    public void setLabelingVerticalAlignment(int alignment) {
        put("labelingVerticalAlignment", alignment);
    }

    public EnhancedJLabel.Rendering getLabelingRendering() {
        return (EnhancedJLabel.Rendering) get("labelingRendering");
    }

    public void setLabelingRendering(EnhancedJLabel.Rendering rendering) {
        put("labelingRendering", rendering);
    }

    public int getLabelingMinimumCharactersToDisplay() {
        return (Integer) get("labelingMinimumCharactersToDisplay");
    }

    public void setLabelingMinimumCharactersToDisplay(int count) {
        put("labelingMinimumCharactersToDisplay", count);
    }

    public Font getHeaderFont() {
        return (Font) get("headerFont");
    }

    public void setHeaderFont(Font font) {
        put("headerFont", font);
    }

    public Color getHeaderForeground() {
        return (Color) get("headerForeground");
    }

    public void setHeaderForeground(Color color) {
        put("headerForeground", color);
    }

    public Color getHeaderBackground() {
        return (Color) get("headerBackground");
    }

    public void setHeaderBackground(Color color) {
        put("headerBackground", color);
    }

    public Color getHeaderEffectColor() {
        return (Color) get("headerEffectColor");
    }

    public void setHeaderEffectColor(Color color) {
        put("headerEffectColor", color);
    }

    public EnhancedJLabel.Effect getHeaderEffect() {
        return (EnhancedJLabel.Effect) get("headerEffect");
    }

    public void setHeaderEffect(EnhancedJLabel.Effect effect) {
        put("headerEffect", effect);
    }

    public float getHeaderEffectOpacity() {
        return (Float) get("headerEffectOpacity");
    }

    public void setHeaderEffectOpacity(float opacity) {
        put("headerEffectOpacity", opacity);
    }

    public int getHeaderHorizontalAlignment() {
        return (Integer) get("headerHorizontalAlignment");
    }

    public void setHeaderHorizontalAlignment(int alignment) {
        put("headerHorizontalAlignment", alignment);
    }

    public int getHeaderVerticalAlignment() {
        return (Integer) get("headerVerticalAlignment");
    }

    public void setHeaderVerticalAlignment(int alignment) {
        put("headerVerticalAlignment", alignment);
    }

    public EnhancedJLabel.Rendering getHeaderRendering() {
        return (EnhancedJLabel.Rendering) get("headerRendering");
    }

    public void setHeaderRendering(EnhancedJLabel.Rendering rendering) {
        put("headerRendering", rendering);
    }

    public int getHeaderMinimumCharactersToDisplay() {
        return (Integer) get("headerMinimumCharactersToDisplay");
    }

    public void setHeaderMinimumCharactersToDisplay(int count) {
        put("headerMinimumCharactersToDisplay", count);
    }

    public Font getTooltipFont() {
        return (Font) get("tooltipFont");
    }

    public void setTooltipFont(Font font) {
        put("tooltipFont", font);
    }

    public Color getTooltipForeground() {
        return (Color) get("tooltipForeground");
    }

    public void setTooltipForeground(Color color) {
        put("tooltipForeground", color);
    }

    public EnhancedJLabel.Rendering getTooltipRendering() {
        return (EnhancedJLabel.Rendering) get("tooltipRendering");
    }

    public void setTooltipRendering(EnhancedJLabel.Rendering rendering) {
        put("tooltipRendering", rendering);
    }

    public Color getBorderColor() {
        return (Color) get("borderColor");
    }

    public void setBorderColor(Color color) {
        put("borderColor", color);
    }

    public double getBorderThickness() {
        // Needs a Double; setBorderThickness autoboxes its argument to one, but a Float or Integer
        // stored through setProperty fails the cast.
        return (Double) get("borderThickness");
    }

    public void setBorderThickness(double thickness) {
        put("borderThickness", thickness);
    }

    public boolean getShowTooltipLabel() {
        // Needs a non-null Boolean; a value set under the saved-file name showLabel reaches this
        // property through canonical.
        return (Boolean) get("showTooltipLabel");
    }

    public void setShowTooltipLabel(boolean show) {
        put("showTooltipLabel", show);
    }
}
