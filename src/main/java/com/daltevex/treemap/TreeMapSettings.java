package com.daltevex.treemap;

import java.awt.Color;
import java.awt.Dimension;
import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * Bound view settings of a treemap: which fields group, label, size and color the nodes, the
 * per-field settings, the displayed depth, the area the tree is laid out in, and property access by
 * name.
 * <p>
 * Besides its own properties, the settings pass on every change of the field settings they hold;
 * such events have the field settings as their source.
 */
public interface TreeMapSettings {

    /**
     * This listener also gets every field-settings change, with the field settings as the event
     * source, so check the source before reading the property value.
     */
    void addPropertyChangeListener(PropertyChangeListener listener);

    void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);

    /**
     * Returns the settings of a field; the default field settings for null or an invalid field.
     */
    TreeMapFieldSettings getFieldSettings(TreeMapField field);

    /**
     * Returned by getFieldSettings for null and for invalid fields.
     */
    TreeMapFieldSettings getDefaultFieldSettings();

    TreeMapField[] getGroupByTreeMapFields();

    void setGroupByTreeMapFields(TreeMapField[] fields);

    TreeMapField[] getLabelTreeMapFields();

    void setLabelsTreeMapFields(TreeMapField[] fields);

    /**
     * Field whose values, after the scale, give the leaves' sizes.
     */
    TreeMapField getSizeTreeMapField();

    void setSizeTreeMapField(TreeMapField field);

    /**
     * Field whose values decide the nodes' colors.
     */
    TreeMapField getColorTreeMapField();

    void setColorTreeMapField(TreeMapField field);

    Depth getDepth();

    Rendering getRendering();

    Color getProbingColor();

    Color getSelectionColor();

    Color getTooltipBackground();

    /**
     * Returns the fields the tooltip lists, in column order.
     */
    List<TreeMapField> getPopupTreeMapFields();

    boolean isHideSearchResults();

    boolean isHideFilterResults();

    boolean isDimensionFixed();

    /**
     * Returns the size of the area the tree is laid out in, or null while none is known.
     */
    Dimension getDimension();

    /**
     * Null clears the dimension; getDimension returns null while none is known.
     */
    void setDimension(Dimension dimension);

    /**
     * Returns the value of a property by name, or null for an unknown name.
     */
    Object getValue(String propertyName);
}
