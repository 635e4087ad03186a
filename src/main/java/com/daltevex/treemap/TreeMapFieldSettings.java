package com.daltevex.treemap;

import com.daltevex.colormap.MutableColorMap;

import java.awt.Color;
import java.awt.Font;
import java.beans.PropertyChangeListener;
import java.text.Format;

/**
 * Bound per-field display and layout settings of a treemap: value format, color map, the layout
 * strategies (algorithm, aggregation, scale, nesting, ordering, labeling), the fonts, colors,
 * effects, alignment and rendering of labels, headers and tooltips, the border, and whether the
 * tooltip shows the field's name. Every property is also readable and writable by its name.
 * <p>
 * Property names: the bean names of the getters below ("algorithm", "labelingFont",
 * "showTooltipLabel"...); getValue and setProperty also accept "colormap" for "colorMap" and
 * "showLabel" for "showTooltipLabel", the names saved files use.
 */
public interface TreeMapFieldSettings {

    /**
     * The listener is told only of changes to the named property.
     */
    void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);

    void addPropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);

    /**
     * Returns the value of a property by name, or null for an unknown name.
     */
    Object getValue(String propertyName);

    /**
     * Sets a property by name.
     *
     * @throws IllegalArgumentException for an unknown name
     */
    void setProperty(String propertyName, Object value);

    /**
     * Used by TreeMapModel.getStringValue to turn this field's values into text.
     */
    Format getFormat();

    void setFormat(Format format);

    MutableColorMap getColorMap();

    /**
     * By name, this property is "colorMap"; "colormap", the name saved files use, is accepted too.
     */
    void setColorMap(MutableColorMap colorMap);

    Algorithm getAlgorithm();

    void setAlgorithm(Algorithm algorithm);

    /**
     * Decides how the values of a parent's children are combined into the parent's value.
     */
    Aggregation getAggregation();

    void setAggregation(Aggregation aggregation);

    /**
     * Applied to the size values before layout; see ScaleFactory for the available scales.
     */
    Scale getScale();

    void setScale(Scale scale);

    Nesting getNesting();

    void setNesting(Nesting nesting);

    Ordering getOrdering();

    void setOrdering(Ordering ordering);

    Labeling getLabeling();

    void setLabeling(Labeling labeling);

    Font getLabelingFont();

    void setLabelingFont(Font font);

    Color getLabelingForeground();

    void setLabelingForeground(Color color);

    Color getLabelingEffectColor();

    void setLabelingEffectColor(Color color);

    EnhancedJLabel.Effect getLabelingEffect();

    void setLabelingEffect(EnhancedJLabel.Effect effect);

    float getLabelingEffectOpacity();

    void setLabelingEffectOpacity(float opacity);

    int getLabelingHorizontalAlignment();

    void setLabelingHorizontalAlignment(int alignment);

    int getLabelingVerticalAlignment();

    void setLabelingVerticalAlignment(int alignment);

    EnhancedJLabel.Rendering getLabelingRendering();

    void setLabelingRendering(EnhancedJLabel.Rendering rendering);

    /**
     * Minimum number of characters a label must be able to show.
     */
    int getLabelingMinimumCharactersToDisplay();

    void setLabelingMinimumCharactersToDisplay(int count);

    Font getHeaderFont();

    void setHeaderFont(Font font);

    Color getHeaderForeground();

    void setHeaderForeground(Color color);

    Color getHeaderBackground();

    /**
     * Background of the group headers.
     */
    void setHeaderBackground(Color color);

    Color getHeaderEffectColor();

    void setHeaderEffectColor(Color color);

    EnhancedJLabel.Effect getHeaderEffect();

    void setHeaderEffect(EnhancedJLabel.Effect effect);

    float getHeaderEffectOpacity();

    void setHeaderEffectOpacity(float opacity);

    int getHeaderHorizontalAlignment();

    void setHeaderHorizontalAlignment(int alignment);

    int getHeaderVerticalAlignment();

    void setHeaderVerticalAlignment(int alignment);

    EnhancedJLabel.Rendering getHeaderRendering();

    void setHeaderRendering(EnhancedJLabel.Rendering rendering);

    int getHeaderMinimumCharactersToDisplay();

    /**
     * Minimum number of characters a header must be able to show.
     */
    void setHeaderMinimumCharactersToDisplay(int count);

    Font getTooltipFont();

    void setTooltipFont(Font font);

    Color getTooltipForeground();

    void setTooltipForeground(Color color);

    EnhancedJLabel.Rendering getTooltipRendering();

    void setTooltipRendering(EnhancedJLabel.Rendering rendering);

    Color getBorderColor();

    void setBorderColor(Color color);

    /**
     * A double, so borders thinner than a pixel can be set.
     */
    double getBorderThickness();

    void setBorderThickness(double thickness);

    /**
     * A boolean getter named get, not is; its bean name is still "showTooltipLabel".
     */
    boolean getShowTooltipLabel();

    /**
     * By name, this property is "showTooltipLabel"; "showLabel", the name saved files use, is
     * accepted too.
     */
    void setShowTooltipLabel(boolean show);
}
