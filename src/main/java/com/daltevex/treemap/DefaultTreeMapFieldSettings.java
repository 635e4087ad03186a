/*
 * Keeps one set of per-field display properties in a synchronized map keyed by name, and fires a
 * property change whenever put stores a value that differs from the old one. Border thickness is
 * the exception: get and put route it to a bounded interval, and a listener on that interval turns
 * each of its changes into a borderThickness property change. The constructor attaches that
 * listener first and then fills in defaults through the setters. Strategies come from the factory
 * singletons; labels, headers and tooltips get fixed fonts, colors, alignments and counts.
 */
package com.daltevex.treemap;

import com.daltevex.interval.IntervalEvent;
import com.daltevex.interval.IntervalListener;
import com.daltevex.interval.MutableBoundedInterval;
import com.daltevex.interval.SimpleBoundedInterval;

import java.awt.Color;
import java.awt.Font;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.swing.SwingConstants;

/**
 * The default (fallback) {@link TreeMapFieldSettings}: holds every per-field property, starting at
 * the defaults of the strategy factories and of this class, with bound setters. The border
 * thickness lives in an interval (0 to 10) so that a slider can be bound to it.
 */
public class DefaultTreeMapFieldSettings extends AbstractTreeMapFieldSettings {

    /**
     * The start, 0.5 here, is the thickness itself: get reads it and put writes it, so this
     * interval, not the map, holds the value.
     */
    protected MutableBoundedInterval borderThickness = new SimpleBoundedInterval(0.5, 0, 0, 10);

    /**
     * Each single get or put on this map is atomic, but a put and the event it fires are separate
     * steps.
     */
    private final Map<String, Object> values = Collections.synchronizedMap(new HashMap<String, Object>());

    public DefaultTreeMapFieldSettings() {
        borderThickness.addIntervalListener(new IntervalListener() {
            // Last start seen, kept so each event can report the old value; moving the start from
            // 0.5 to 2 fires borderThickness with 0.5 and 2.0.
            private double thickness = borderThickness.getStart();

            public void intervalChanged(IntervalEvent event) {
                final double old = thickness;
                thickness = borderThickness.getStart();
                firePropertyChange("borderThickness", old, thickness);
            }
        });

        setAlgorithm(AlgorithmFactory.getInstance().getDefault());
        setAggregation(AggregationFactory.getInstance().getDefault());
        setScale(ScaleFactory.getInstance().getDefault());
        setNesting(NestingFactory.getInstance().getDefault());
        setOrdering(OrderingFactory.getInstance().getDefault());
        setLabeling(LabelingFactory.getInstance().getDefault());

        setLabelingFont(getDefaultLabelingFont());
        setLabelingForeground(new Color(32, 32, 32));
        setLabelingEffect(EnhancedJLabel.Effect.None);
        setLabelingEffectOpacity(0.5f);
        setLabelingHorizontalAlignment(SwingConstants.CENTER);
        setLabelingVerticalAlignment(SwingConstants.CENTER);
        setLabelingRendering(EnhancedJLabel.Rendering.WordWrap);
        setLabelingMinimumCharactersToDisplay(3);

        setHeaderFont(getDefaultHeaderFont());
        setHeaderForeground(new Color(64, 64, 64));
        setHeaderBackground(new Color(128, 128, 128));
        setHeaderEffectColor(new Color(128, 128, 128));
        setHeaderEffect(EnhancedJLabel.Effect.None);
        setHeaderEffectOpacity(0.5f);
        setHeaderHorizontalAlignment(SwingConstants.LEFT);
        setHeaderVerticalAlignment(SwingConstants.TOP);
        setHeaderRendering(EnhancedJLabel.Rendering.Clip);
        setHeaderMinimumCharactersToDisplay(3);

        setTooltipFont(getDefaultTooltipFont());
        setTooltipForeground(Color.black);
        setTooltipRendering(EnhancedJLabel.Rendering.WordWrap);

        setBorderColor(new Color(96, 96, 96));
        setShowTooltipLabel(true);
    }

    public static Font getDefaultLabelingFont() {
        return new Font(Font.DIALOG, Font.PLAIN, 11);
    }

    public static Font getDefaultHeaderFont() {
        return new Font(Font.DIALOG, Font.BOLD, 11);
    }

    public static Font getDefaultTooltipFont() {
        return new Font(Font.DIALOG, Font.PLAIN, 12);
    }

    @Override
    Object get(String name) {
        // The start is returned boxed as a Double; every other name is looked up in the map, and a
        // name never stored gives null.
        return "borderThickness".equals(name) ? (Object) borderThickness.getStart() : values.get(name);
    }

    @Override
    void put(String name, Object value) {
        // Any Number is accepted and converted to double; a non-Number value fails the cast, and
        // null throws a NullPointerException.
        if ("borderThickness".equals(name)) {
            // The interval listener fires the change.
            borderThickness.setStart(((Number) value).doubleValue());
        } else {
            final Object old = values.put(name, value);
            // Equal values fire nothing: putting an equal Color over the stored one replaces the
            // object silently. Arrays are compared by reference here.
            if (!Objects.equals(old, value)) {
                firePropertyChange(name, old, value);
            }
        }
    }
}
